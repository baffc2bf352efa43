package com.vivo.childrenmode.contract

/**
 * The fallback of the parent check: the parent answers the secret questions set on the phone;
 * the answers are compared in the form the phone stored them in.
 */
interface VerifySecretContract {
    interface Model

    interface VerifySecretView : BaseView<VerifySecretPresenter> {
        fun finish()
    }

    interface VerifySecretPresenter : BasePresenter {
        /** An answer in the form the phone's secret-question provider stores. */
        fun encodeProviderAnswer(answer: String): String

        /** An answer in the form the phone's settings store. */
        fun encodeSettingsAnswer(answer: String): String

        /** Counts one wrong answer; returns how many tries are left. */
        fun getRemainTimes(): Int

        fun onVerifySucceed()
    }
}
