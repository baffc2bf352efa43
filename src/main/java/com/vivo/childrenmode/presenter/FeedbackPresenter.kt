package com.vivo.childrenmode.presenter

import android.content.Context
import android.net.Uri
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.feedback.Presenter
import com.vivo.childrenmode.manager.AccountManager

/** The feedback page's address: the feedback_url setting, with the signed-in account's openid. */
class FeedbackPresenter(private val context: Context) : Presenter {

    override fun getFeedbackUrl(): String {
        return Uri.parse(context.getString(R.string.feedback_url)).buildUpon()
            .appendQueryParameter("openid", AccountManager.getInstance().getOpenId()).build().toString()
    }
}
