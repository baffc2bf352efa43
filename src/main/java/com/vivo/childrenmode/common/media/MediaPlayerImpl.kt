/*
 * Implements base.MediaPlayer by forwarding every call to one android.media.MediaPlayer that it
 * owns. Each listener is wrapped, so the callbacks pass this wrapper rather than the platform
 * player. The error listener is also kept in a field so that setDataSource can report an
 * IOException through it. That report only reaches a listener set before setDataSource. The
 * platform's order still holds: setDataSource, prepare, wait for onPrepared, then start.
 */
package com.vivo.childrenmode.common.media

import android.content.Context
import android.media.AudioAttributes
import android.view.SurfaceHolder
import com.vivo.childrenmode.base.MediaPlayer
import com.vivo.childrenmode.util.LogUtil2
import java.io.IOException

/**
 * base.MediaPlayer over android.media.MediaPlayer, which streams the source and buffers ahead by
 * itself (there is nothing to switch for setContinueLoading). A source that can't be opened is
 * told to the error listener as MEDIA_ERROR_IO.
 */
class MediaPlayerImpl(context: Context) : MediaPlayer {
    private val player = android.media.MediaPlayer()
    private var errorListener: MediaPlayer.OnErrorListener? = null

    init {
        // Audio attributes are set at construction, before any source is set or prepared.
        player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
        // This takes effect only while playing and with a display set through setDisplay.
        player.setScreenOnWhilePlaying(true)
    }

    override fun setDisplay(holder: SurfaceHolder?) = player.setDisplay(holder)

    /**
     * Only IOException is caught. Other exceptions from the platform call, such as one thrown in
     * the wrong state, reach the caller.
     */
    override fun setDataSource(path: String?) {
        try {
            player.setDataSource(path)
        } catch (e: IOException) {
            LogUtil2.e(TAG, "setDataSource $path", e)
            errorListener?.onError(this, android.media.MediaPlayer.MEDIA_ERROR_IO, 0)
        }
    }

    /**
     * Returns at once. Calling start before onPrepared fires is a state error on the platform
     * player.
     */
    override fun prepare() = player.prepareAsync()

    override fun start() = player.start()

    override fun pause() = player.pause()

    override fun stop() = player.stop()

    /**
     * Same as stop: the player must be prepared again before it can start.
     */
    override fun stopPlayback() = player.stop()

    override fun reset() = player.reset()

    override fun release() = player.release()

    override fun seekTo(msec: Int) = player.seekTo(msec)

    override fun seekAndStart(msec: Int) {
        // The start does not wait for the seek to finish.
        player.seekTo(msec)
        player.start()
    }

    override fun setContinueLoading(isContinue: Boolean) {
        LogUtil2.d(TAG, "setContinueLoading $isContinue")
    }

    override fun getCurrentPosition(): Long = player.currentPosition.toLong()

    override fun getDuration(): Long = player.duration.toLong()

    override fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) =
            player.setOnPreparedListener { listener?.onPrepared(this) }

    override fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener?) =
            player.setOnCompletionListener { listener?.onCompletion(this) }

    override fun setOnErrorListener(listener: MediaPlayer.OnErrorListener?) {
        errorListener = listener
        // Without a listener the wrapper answers false. The platform then treats the error as
        // unhandled and calls the completion listener.
        player.setOnErrorListener { _, what, extra -> listener?.onError(this, what, extra) ?: false }
    }

    override fun setOnBufferUpdateListener(listener: MediaPlayer.OnBufferUpdateListener?) =
            player.setOnBufferingUpdateListener { _, percent -> listener?.onBufferUpdate(this, percent) }

    override fun setOnInfoListener(listener: MediaPlayer.OnInfoListener?) =
            player.setOnInfoListener { _, what, extra -> listener?.onInfo(this, what, extra) ?: false }

    companion object {
        private const val TAG = "CM.MediaPlayerImpl"
    }
}
