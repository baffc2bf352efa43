package com.vivo.childrenmode.contract.feedback

import android.os.Bundle

/** The feedback page: a web page the presenter names. */
interface FeedbackView {
    fun setPresenter(presenter: Presenter)

    fun initView(savedInstanceState: Bundle?)
}

interface Presenter {
    /** The feedback page's address, naming the signed-in account. */
    fun getFeedbackUrl(): String
}
