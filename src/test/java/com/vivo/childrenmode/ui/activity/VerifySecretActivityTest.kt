/*
 * Checks the secret-question unlock. A content provider holds one question whose answer is stored
 * as a SHA-256 hex digest. The test preloads the global error-attempt setting at 5. A wrong answer
 * brings up a dialog, and after it is dismissed the app's own error count is 1 while the global
 * setting stays at 5. A right answer, given with spaces around it, finishes the activity and
 * resets both counts to 0.
 */
package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.content.ContentValues
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.presenter.SecretQuestionProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class VerifySecretActivityTest {

    /**
     * This is a depth-first search of the view tree for the first TextView whose text matches
     * exactly. It returns null when nothing matches.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    @Test
    fun secretAnswersUnlockWhenRightAndAreRefusedOtherwise() {
        val context = RuntimeEnvironment.getApplication()
        // The phone's settings hold one secret question, its answer stored as SHA-256 hex.
        Robolectric.setupContentProvider(SecretQuestionProvider::class.java, SecretQuestionProvider.AUTHORITY)
        // Java's formatter prints a negative Byte with %02x as its unsigned value, so each byte
        // yields exactly two hex digits and the digest is 64 characters.
        val sha = MessageDigest.getInstance("SHA-256").digest("Rex".toByteArray()).joinToString("") { "%02x".format(it) }
        context.contentResolver.insert(SecretQuestionProvider.uri,
            ContentValues().apply { put("id", 1); put("question", "First pet?"); put("answer", sha) })
        Settings.Global.putInt(context.contentResolver, "error_confirm_attempts", 5)

        val controller = Robolectric.buildActivity(VerifySecretActivity::class.java).setup()
        val activity = controller.get()
        val root = activity.window.decorView
        assertEquals("First pet?", activity.findViewById<TextView>(R.id.tv_question1).text.toString())
        val answer = activity.findViewById<EditText>(R.id.et_answer1)
        // The confirm button is found by its label, so the test works whatever its view id is.
        val done = find(root, context.getString(R.string.verify_secret_right_text))!!

        answer.setText("Max")
        done.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The count is checked only after the dialog's positive button and a looper idle, because
        // the update runs on that path.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, PreferenceModel.getInstance().getErrorEnterCount())
        assertFalse(activity.isFinishing)
        // A wrong answer leaves the global attempt setting as it was.
        assertEquals(5, Settings.Global.getInt(context.contentResolver, "error_confirm_attempts"))

        // The surrounding spaces are still accepted, so the answer is trimmed before it is hashed
        // and compared.
        answer.setText(" Rex ")
        done.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(0, Settings.Global.getInt(context.contentResolver, "error_confirm_attempts"))
        assertEquals(0, PreferenceModel.getInstance().getErrorEnterCount())
        // The finished activity is taken through its lifecycle to the end, so nothing stays alive
        // for the next test.
        controller.pause().stop().destroy()
    }
}
