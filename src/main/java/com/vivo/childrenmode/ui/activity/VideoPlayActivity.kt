package com.vivo.childrenmode.ui.activity

import android.app.Activity

/**
 * Placeholder for the video player (issue 14), so that the record lists' start of it by class
 * compiles; no copy of it exists yet, and the player's issue brings the screen in this file's
 * place.
 */
class VideoPlayActivity : Activity()
