/*
 * Exercises CreateEditRoleActivity's edit path with a cropped avatar. An empty nickname is refused
 * with a toast and the screen stays open. A solid red 800×800 picture then goes through the album
 * and ClipImageActivity, and saving writes the nickname and avatar into the roles provider. Each
 * activity result is fed by hand with receiveResult. The saved avatar and a newly opened editor's
 * avatar are judged by their centre pixel, which is red whatever the crop's size or offset.
 */
package com.vivo.childrenmode.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.UserInfoManager
import com.vivo.childrenmode.ui.view.ClipImageLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RoleEditTest {

    /**
     * Reads the middle pixel; for an 800×800 bitmap that is (400, 400).
     */
    private fun centre(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

    /** The editor as the parent check opens it (request code 4). */
    private fun openEditor() = Robolectric.buildActivity(CreateEditRoleActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CreateEditRoleActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().visible().get()

    @Test
    fun editWithCroppedAvatarIsSavedAndShown() {
        val app = RuntimeEnvironment.getApplication()
        // Clears the role that UserInfoManager's singleton may still hold from an earlier test, so
        // the editor starts with none.
        UserInfoManager::class.java.getDeclaredField("role").apply { isAccessible = true }.set(UserInfoManager.getInstance(), null)
        val edit = openEditor()
        // Save with no nickname entered must show role_nickname_empty and keep the editor open.
        edit.findViewById<View>(R.id.mPositiveBtnTv).performClick()
        assertEquals(app.getString(R.string.role_nickname_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
        edit.findViewById<EditText>(R.id.mEditNickNameEt).setText("Leo")

        // The album gives a picture made for the run; the crop screen opens on it.
        edit.findViewById<View>(R.id.mAvatarIv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.avatar_option_album).performClick()
        // Takes the album request so its intent can be answered below.
        val album = shadowOf(edit).nextStartedActivityForResult
        val picture = File(app.cacheDir, "picked.png")
        // Every pixel is red, so any crop of it has a red centre.
        val source = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        picture.outputStream().use { source.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the album request with the picture's file Uri. The editor then starts the crop
        // screen, read on the next line.
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val clipIntent = shadowOf(edit).nextStartedActivityForResult.intent
        val clip = Robolectric.buildActivity(ClipImageActivity::class.java, clipIntent).setup().visible().get()
        val zoom = clip.findViewById<ClipImageLayout>(R.id.clip_image_view).getChildAt(1) as ImageView
        // Polls up to 100 times, 20 ms each, until the crop view has its image; once it does, the
        // remaining passes do nothing.
        repeat(100) { if (zoom.drawable == null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) } }
        clip.findViewById<View>(R.id.confirm).performClick()
        assertTrue(clip.isFinishing)
        // The crop result comes with an empty intent; the save below must still carry the cropped
        // avatar.
        shadowOf(edit).receiveResult(clipIntent, Activity.RESULT_OK, Intent())
        edit.findViewById<View>(R.id.mPositiveBtnTv).performClick()
        assertTrue(edit.isFinishing)

        // Reads the saved role's nickname and head_pic blob from the roles provider.
        app.contentResolver.query(Uri.parse("content://com.vivo.mod.child/roles"), arrayOf("nickname", "head_pic"),
            null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Leo", it.getString(0))
            val avatar = it.getBlob(1)
            assertEquals(Color.RED, centre(BitmapFactory.decodeByteArray(avatar, 0, avatar.size)))
        }
        // A second editor loads the saved avatar into mAvatarIv.
        val shown = openEditor().findViewById<ImageView>(R.id.mAvatarIv).drawable as BitmapDrawable
        assertEquals(Color.RED, centre(shown.bitmap))
    }
}
