package com.vivo.childrenmode.ui.activity

import androidx.fragment.app.FragmentActivity

/**
 * Placeholder for the play history (issue 15), so that the home tab's start of it by class
 * compiles; the first commit's copy waits in src/pending, and takes this file's place when its issue
 * brings it into the build.
 */
class PlayHistoryActivity : FragmentActivity()
