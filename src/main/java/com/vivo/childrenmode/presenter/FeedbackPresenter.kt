package com.vivo.childrenmode.presenter

import android.content.Context
import android.net.Uri
import com.vivo.childrenmode.R
import com.vivo.childrenmode.contract.feedback.Presenter
import com.vivo.childrenmode.manager.AccountManager
import com.vivo.childrenmode.model.PreferenceModel

/**
 * The feedback page's address: the setting feedback_url (the preference of that name when set, else
 * the string resource), with the signed-in account's openid.
 */
class FeedbackPresenter(private val context: Context) : Presenter {

    override fun getFeedbackUrl(): String {
        val url = PreferenceModel.getInstance().getStringValue("feedback_url", null) ?: context.getString(R.string.feedback_url)
        return Uri.parse(url).buildUpon()
            .appendQueryParameter("openid", AccountManager.getInstance().getOpenId()).build().toString()
    }
}
