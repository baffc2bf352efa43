/*
 * Verifies a user by the answers to one or two stored security questions before unlocking.
 * initData loads each question and its expected answer, first from SecretQuestionProvider and
 * otherwise from system settings, then fills the views. A shared TextWatcher enables the confirm
 * button once the required answers are typed. On confirm, the typed answers are encoded by the
 * presenter and compared with the stored ones. A match resets the attempt counters and unlocks
 * through the activity tracker; a mismatch shows a dialog.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.vivo.childrenmode.ChildrenModeAppLication
import com.vivo.childrenmode.R
import com.vivo.childrenmode.common.util.IoUtils
import com.vivo.childrenmode.contract.VerifySecretContract
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.SecretPresenter
import com.vivo.childrenmode.presenter.SecretQuestionProvider
import com.vivo.childrenmode.util.LogUtil2 as LogUtil

class VerifySecretActivity : BaseActivity<VerifySecretContract.VerifySecretPresenter>(), TextWatcher, VerifySecretContract.VerifySecretView {

    private var question1 = ""
    private var question2 = ""
    /**
     * Nullable because the settings lookup may return null; a null answer1 always fails
     * verification.
     */
    private var answer1: String? = ""
    private var answer2: String? = ""
    private var question1View: TextView? = null
    private var question2View: TextView? = null
    private var answer1Edit: EditText? = null
    private var answer2Edit: EditText? = null
    private var resolver: ContentResolver? = null
    private var question2SpaceView: TextView? = null
    private var answer2Background: View? = null
    /**
     * True only when a second question and its answer exist; it decides both the enabling of the
     * confirm button and the matching rule.
     */
    private var secondQuestionEnabled = true
    /**
     * Records which source supplied the answers, so the click handler picks the matching presenter
     * encoding.
     */
    private var questionsLoaded = false
    private var alertDialog: AlertDialog? = null

    companion object {
        private val TAG = "CM.VerifySecretActivity"
        /**
         * Settings.Global key for the failed-attempt count, reset to 0 after a successful
         * verification.
         */
        val ATTEMPTS_KEY = "error_confirm_attempts"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter and resolver are assigned before super.onCreate; initData reads resolver
        // in its settings fallback.
        presenter = SecretPresenter(this, this)
        resolver = contentResolver
        super.onCreate(savedInstanceState)
        LogUtil.d(TAG, "onCreate")
        addHomeKeyControl()
        // Paired with setUnlockEnter(false) in onDestroy.
        ChildrenModeAppLication.getInstance().activityTracker?.setUnlockEnter(true)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_child_verify_secret)
        // This sets up the title bar and binds every view field. It must run
        // before the view `!!` accesses below.
        initViews()
        // The provider is queried only on Android O and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtil.i(TAG, "use new method to get question")
            val projection = arrayOf<String>("id", "question", "answer")
            var c: Cursor? = null
            try {
                c = contentResolver.query(SecretQuestionProvider.uri, projection, null, null, null)
                // questionsLoaded becomes true for any non-empty cursor, even one with no id 1 or
                // 2 row; the questions then stay empty.
                if (c != null && c.count > 0) {
                    while (c.moveToNext()) {
                        val id = c.getInt(0)
                        val q = c.getString(1)
                        val a = c.getString(2)
                        // Only ids 1 and 2 are used; any other row is skipped.
                        if (id == 1) {
                            question1 = q
                            answer1 = a
                        } else if (id == 2){
                            question2 = q
                            answer2 = a
                        }
                    }
                    questionsLoaded = true
                } else {
                    LogUtil.i(TAG, "error! cursor is null")
                }
            } finally {
                IoUtils.closeQuietly(c)
            }
        }
        // Fall back to the questions and answers kept in the system settings
        if (!questionsLoaded) {
            // Through M the values come from Settings.Global, above it from Settings.Secure.
            // Missing questions become empty strings, but missing answers stay null.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                question1 = Settings.Global.getString(resolver, "bbk_problem") ?: ""
                question2 = Settings.Global.getString(resolver, "second_bbk_unlock_problem") ?: ""
                answer1 = Settings.Global.getString(resolver, "bbk_answer")
                answer2 = Settings.Global.getString(resolver, "second_bbk_unlock_answer")
            } else {
                question1 = Settings.Secure.getString(resolver, "bbk_problem") ?: ""
                question2 = Settings.Secure.getString(resolver, "second_bbk_unlock_problem") ?: ""
                answer1 = Settings.Secure.getString(resolver, "bbk_answer")
                answer2 = Settings.Secure.getString(resolver, "second_bbk_unlock_answer")
            }
        }
        LogUtil.i(TAG, "use new method " + questionsLoaded)
        question1View!!.text = question1
        // For example, question2 "" or answer2 null leaves the second question hidden, and only
        // answer1 is checked.
        secondQuestionEnabled = !(answer2 == null || TextUtils.isEmpty(question2))
        if (secondQuestionEnabled) {
            question2SpaceView!!.visibility = View.VISIBLE
            answer2Background!!.visibility = View.VISIBLE
            question2View!!.visibility = View.VISIBLE
            question2View!!.text = question2
        }
    }

    private fun initViews() {
        setTitle(getString(R.string.verify_secret_center_title))
        setTitleLeftButtonText(getString(R.string.verify_password_exit))
        setTitleRightButtonText(getString(R.string.verify_secret_right_text))
        showTitleRightButton()
        // The confirm button starts disabled; afterTextChanged turns it on.
        setTitleRightButtonClickListener(confirmClickListener)
        setTitleRightButtonEnable(false)
        question1View = findViewById<View>(R.id.tv_question1) as TextView
        question2View = findViewById<View>(R.id.tv_question2) as TextView
        question2SpaceView = findViewById<View>(R.id.tv_question2_space) as TextView
        answer2Background = findViewById(R.id.et_answer2_bg)
        answer1Edit = findViewById<View>(R.id.et_answer1) as EditText
        answer2Edit = findViewById<View>(R.id.et_answer2) as EditText
        answer1Edit!!.addTextChangedListener(this)
        answer2Edit!!.addTextChangedListener(this)
    }

    /**
     * Leaving the screen hides the keyboard and finishes the activity, so a return starts a fresh
     * verification.
     */
    override fun onPause() {
        super.onPause()
        hideKeyboard()
        finish()
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(answer1Edit!!.windowToken, 0)
        imm.hideSoftInputFromWindow(answer2Edit!!.windowToken, 0)
    }

    override fun onDestroy() {
        // Dismissing any open dialog here keeps it from outliving the activity's window.
        alertDialog?.dismiss()
        super.onDestroy()
        ChildrenModeAppLication.getInstance().activityTracker?.setUnlockEnter(false)
        LogUtil.d(TAG, "onDestroy")
    }

    private val confirmClickListener = View.OnClickListener {
        val secret1 : String
        val secret2 : String
        val isQuestionsLoaded: Boolean = isQuestionsLoaded()
        if (isQuestionsLoaded) {
            // Each typed answer is trimmed of spaces and control characters, then encoded the same
            // way as the source its stored answer came from.
            secret1 = presenter!!.encodeProviderAnswer(answer1Edit!!.text.toString().trim { it <= ' ' })
            secret2 = presenter!!.encodeProviderAnswer(answer2Edit!!.text.toString().trim { it <= ' ' })
        } else {
            secret1 = presenter!!.encodeSettingsAnswer(answer1Edit!!.text.toString().trim { it <= ' ' })
            secret2 = presenter!!.encodeSettingsAnswer(answer2Edit!!.text.toString().trim { it <= ' ' })
        }
        // && binds tighter than ||, so the test reads answer1 != null and (both answers match when
        // the second question is on, or answer1 matches when it is off). secret2 is computed even
        // when the second question is off but is then ignored.
        val answerChecked = answer1 != null && (secondQuestionEnabled && (answer1 == secret1 && answer2 != null && answer2 == secret2) || !secondQuestionEnabled && answer1 == secret1)
        if (answerChecked) {
            LogUtil.i(TAG, "verify succeed")
            ChildrenModeAppLication.getInstance().activityTracker?.onSecretVerified()
            ChildrenModeAppLication.getInstance().activityTracker?.afterSecretVerified()
            // The Global attempt counter is reset only above LOLLIPOP_MR1; the preference counter
            // is reset on every version.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                Settings.Global.putInt(resolver, ATTEMPTS_KEY, 0)
            }
            PreferenceModel.getInstance().setFingerUnlockAttempts(0)
            hideKeyboard()
            ChildrenModeAppLication.getInstance().activityTracker?.unlock(false)
            // The tracker is notified and unlocked before the presenter's success handling runs.
            presenter!!.onVerifySucceed()
        } else {
            LogUtil.e(TAG, "verify fail.")
            alertDialog = AlertDialog.Builder(this@VerifySecretActivity, R.style.AlertDialog_Theme).setTitle(R.string.answer_wrong).setMessage(R.string.please_check_answer).setPositiveButton(R.string.answer_ok) { _, _ ->
                val remainTimes = presenter!!.getRemainTimes()
                if (remainTimes <= 0) {
                    finish()
                }
            }.create()
            alertDialog!!.show()
            // Both fields are cleared on failure, and focus returns to the first one for a retry.
            answer1Edit!!.setText("")
            answer2Edit!!.setText("")
            answer1Edit!!.requestFocus()
        }
    }

    fun isQuestionsLoaded(): Boolean {
        return questionsLoaded
    }

    override fun afterTextChanged(s: Editable) {
        // Both edit fields share this watcher, so s is ignored and both texts are read each time.
        val answer1 = answer1Edit!!.text.toString().trim { it <= ' ' }
        val answer2 = answer2Edit!!.text.toString().trim { it <= ' ' }
        // The button is enabled only when every visible answer is non-blank after trimming. For
        // example, with the second question on, "cat" and "  " keep it disabled. The null checks
        // cannot fail, since trim returns a String.
        val able: Boolean = secondQuestionEnabled && answer1 != null && !TextUtils.isEmpty(answer1) && answer2 != null && !TextUtils.isEmpty(answer2) || !secondQuestionEnabled && answer1 != null && !TextUtils.isEmpty(answer1)
        if (able) {
            setTitleRightButtonEnable(true)
        } else {
            setTitleRightButtonEnable(false)
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged reacts to edits.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

}
