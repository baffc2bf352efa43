package com.vivo.childrenmode

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vivo.childrenmode.net.ContentServerRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: starts the content-server stand-in and points the app's address settings at it
 * (net.ContentServerRule), opens the launcher activity the way the home screen does, prints its
 * visible texts and saves a picture of the screen as target/start.png. Run with
 * `mvn test -Dtest=AppStart`; add `-Dlauncher=com.evmerel.bbkmoveboolbutton.MainActivity` to start
 * the switch widget's demo instead, or `-Dlink=childmodeop://home?purpose=7` to open the home with
 * a link, as another app would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val server = ContentServerRule().apply { start() }.server
        println("Content server: " + server.url())
        val link = System.getProperty("link")
        val launch = (if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            else Intent(Intent.ACTION_VIEW, Uri.parse(link))).setPackage(context.packageName)
        // -Dlauncher=<class name or its start> picks another launcher entry, e.g. the switch demo's.
        val wanted = System.getProperty("launcher", context.packageName)
        val info = context.packageManager.queryIntentActivities(launch, 0)
            .first { it.activityInfo.name.startsWith(wanted) }.activityInfo
        val cls = Class.forName(info.name).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(cls, launch.setClassName(context, info.name)).setup().visible().get()
        println("Started: " + activity.componentName.flattenToShortString())
        val decor = activity.window.decorView
        printTexts(decor)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/start.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + out.absolutePath)
        server.stop()
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("Text: " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
