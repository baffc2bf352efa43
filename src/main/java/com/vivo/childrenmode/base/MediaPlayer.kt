package com.vivo.childrenmode.base

import android.view.SurfaceHolder

/**
 * The player behind the video view (ui.view.media.VideoPlayView; common.media.MediaPlayerImpl
 * plays it): a source is set and prepared, then started, paused, sought and stopped; the
 * listeners tell when it is prepared, has played to its end, failed, buffered or has news.
 * Positions and durations are in milliseconds.
 */
interface MediaPlayer {
    fun setDisplay(holder: SurfaceHolder?)

    fun setDataSource(path: String?)

    /** Prepares the source set last without waiting; OnPreparedListener tells when it can start. */
    fun prepare()

    fun start()

    fun pause()

    fun stop()

    /** Stops playing the current source. */
    fun stopPlayback()

    fun reset()

    fun release()

    fun seekTo(msec: Int)

    /** Seeks to msec and plays from there. */
    fun seekAndStart(msec: Int)

    /** Whether the source keeps loading ahead while it plays. */
    fun setContinueLoading(isContinue: Boolean)

    fun getCurrentPosition(): Long

    fun getDuration(): Long

    fun setOnPreparedListener(listener: OnPreparedListener?)

    fun setOnCompletionListener(listener: OnCompletionListener?)

    fun setOnErrorListener(listener: OnErrorListener?)

    fun setOnBufferUpdateListener(listener: OnBufferUpdateListener?)

    fun setOnInfoListener(listener: OnInfoListener?)

    fun interface OnPreparedListener {
        fun onPrepared(mp: MediaPlayer?)
    }

    fun interface OnCompletionListener {
        fun onCompletion(mp: MediaPlayer?)
    }

    /** what and extra as android.media.MediaPlayer gives them; true when the error was handled. */
    fun interface OnErrorListener {
        fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean
    }

    /** percent: how much of the source is loaded. */
    fun interface OnBufferUpdateListener {
        fun onBufferUpdate(mp: MediaPlayer?, percent: Int)
    }

    /** what and extra as android.media.MediaPlayer gives them (701/702: buffering starts/ends). */
    fun interface OnInfoListener {
        fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean
    }
}
