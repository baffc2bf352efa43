package com.vivo.childrenmode.ui.activity

import androidx.fragment.app.FragmentActivity

/**
 * Placeholder for the account's orders (issue 15), so that the home tab's start of it by class
 * compiles; no copy of it exists yet, and takes this file's place when its issue
 * brings it into the build.
 */
class MyOrderActivity : FragmentActivity()
