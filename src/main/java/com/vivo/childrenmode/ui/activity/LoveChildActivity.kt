package com.vivo.childrenmode.ui.activity

import androidx.fragment.app.FragmentActivity

/**
 * Placeholder for the parent-child activities (issue 16), so that the home tab's start of it by class
 * compiles; the first commit's copy waits in src/pending, and takes this file's place when its issue
 * brings it into the build.
 */
class LoveChildActivity : FragmentActivity()
