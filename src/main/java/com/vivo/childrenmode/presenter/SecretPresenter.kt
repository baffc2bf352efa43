package com.vivo.childrenmode.presenter

import android.content.Context
import com.vivo.childrenmode.contract.VerifySecretContract
import com.vivo.childrenmode.model.PreferenceModel
import java.security.MessageDigest

/**
 * Encodes the typed answers the way the phone stored its own, and counts the wrong answers: after
 * [MAX_TIMES] in a row the screen closes; a right answer starts the count again.
 */
class SecretPresenter(context: Context, private val view: VerifySecretContract.VerifySecretView) :
    VerifySecretContract.VerifySecretPresenter {

    init {
        view.setPresenter(this)
    }

    /** The provider keeps the SHA-256 of the answer, in lower-case hex. */
    override fun encodeProviderAnswer(answer: String): String = hex("SHA-256", answer)

    /** The settings keep the MD5 of the answer, in lower-case hex. */
    override fun encodeSettingsAnswer(answer: String): String = hex("MD5", answer)

    override fun getRemainTimes(): Int {
        val count = PreferenceModel.getInstance().getErrorEnterCount() + 1
        PreferenceModel.getInstance().setErrorEnterCount(count)
        return MAX_TIMES - count
    }

    override fun onVerifySucceed() {
        PreferenceModel.getInstance().setErrorEnterCount(0)
        view.finish()
    }

    private fun hex(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        const val MAX_TIMES = 5
    }
}
