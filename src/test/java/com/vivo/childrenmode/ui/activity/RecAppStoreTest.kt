/*
 * Tests the recommended-app store against ContentServerRule's data. The checks cover the category
 * blocks, the paging of a category's full list, and an app's button moving from Install through
 * Add to Open. Before each test, openStore registers the app-list provider, marks the licence and
 * role guide as done, and shows MainActivity's desktop. It waits for MainModel's app list before
 * opening the store. After each test, clearDesktop empties RequestDispatcher. all walks the
 * window's view tree to find views of a class, and category picks a CategoryItemView by title;
 * both are re-run on each poll because views are created as data arrives.
 */
package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vivo.appstore.AppStore
import com.vivo.childrenmode.R
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.manager.RequestDispatcher
import com.vivo.childrenmode.model.MainModel
import com.vivo.childrenmode.model.PreferenceModel
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.ui.adapter.RecAppMoreQuickAdapter
import com.vivo.childrenmode.ui.view.apprec.CategoryItemView
import com.vivo.childrenmode.ui.view.apprec.PortraitRecAppItemView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics with fixed qualifiers give a real 360×640 dp screen at xhdpi that can be laid
 * out and drawn to a bitmap.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RecAppStoreTest {
    @get:Rule
    val server = ContentServerRule()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned in openStore before each test.
     */
    private lateinit var store: RecAppStoreActivity

    /** The desktop's request handlers go with the test. */
    @After
    fun clearDesktop() = RequestDispatcher.getInstance().clear()

    /** The app has started (its app list loaded); the parent check then opens the store with request code 6's intent. */
    @Before
    fun openStore() {
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
        PreferenceModel.getInstance().setLicenseAccept(true)
        PreferenceModel.getInstance().setCreateRoleGuideShow(true)
        // The store is opened only after the desktop has been shown and its app list has loaded.
        Robolectric.buildActivity(MainActivity::class.java).setup().visible().get().showDesktop()
        server.await { MainModel.getInstance().appList != null }
        // Opens the store by class name with e_from set to "0", as the parent check's request code
        // 6 would.
        store = Robolectric.buildActivity(RecAppStoreActivity::class.java, Intent()
                .setClassName(context, "com.vivo.childrenmode.ui.activity.RecAppStoreActivity").putExtra("e_from", "0"))
                .setup().visible().get()
    }

    /**
     * Depth-first: the view itself comes first, then each child's subtree in child order. The
     * default root is the store's decor view. The cast cannot fail because isInstance was checked
     * first.
     */
    private fun <T : View> all(cls: Class<T>, view: View = store.window.decorView): List<T> =
            (if (cls.isInstance(view)) listOf(cls.cast(view)!!) else emptyList()) +
                    if (view is ViewGroup) (0 until view.childCount).flatMap { all(cls, view.getChildAt(it)) } else emptyList()

    /**
     * Returns null until a category with exactly this title exists, so callers use ?. inside their
     * awaits.
     */
    private fun category(title: String) = all(CategoryItemView::class.java)
            .firstOrNull { it.findViewById<TextView>(R.id.mCategoriesTitle).text == title }

    @Test
    fun storeShowsItsCategoriesAndACategoryListPagesOnScroll() {
        // Waits until all three named categories show their app lists.
        server.await { listOf("Learning", "Puzzles", "Drawing").all { category(it)?.findViewById<View>(R.id.mRecAppItemsView)?.isShown == true } }
        val decor = store.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // Saves the drawn screen as target/store.png; no assertion reads it.
        File("target/store.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The Learning block's adapter holds 4 apps.
        assertEquals(4, category("Learning")!!.findViewById<RecyclerView>(R.id.mRecAppItemsView).adapter!!.itemCount)

        // Puzzles has 24 apps: its list shows a page of 20, the next page comes at the end of the list.
        category("Puzzles")!!.findViewById<View>(R.id.mCategoriesMore).performClick()
        // Set inside the await below, on the poll that finds the list filled.
        lateinit var list: RecyclerView
        // also runs on every poll but assigns list only when the condition is true, so list is set
        // before the await returns.
        server.await { all(RecyclerView::class.java).any { it.id == R.id.mCategoryAppsRecycleView && it.adapter!!.itemCount > 0 }
                .also { if (it) list = all(RecyclerView::class.java).first { v -> v.id == R.id.mCategoryAppsRecycleView } } }
        val adapter = list.adapter as RecAppMoreQuickAdapter
        assertEquals(20, adapter.data.size)
        // Scrolling to the last of the 20 items asks for the next page.
        list.scrollToPosition(adapter.itemCount - 1)
        // The second page brings the remaining 4 of Puzzles' 24 apps: 20 + 4 = 24.
        server.await { adapter.data.size == 24 }
        assertEquals("org.example.store.puzzle24", adapter.data.last().pkgName)
    }

    @Test
    fun anAppInstalledThroughThePhonesStoreIsAddedToTheDesktopAndOpened() {
        val pkg = "org.example.store.lettertrain"
        // Looked up afresh on each call, because the item view for the package can be replaced
        // while the data loads.
        fun button() = all(PortraitRecAppItemView::class.java).firstOrNull { it.mAppItem?.pkgName == pkg }
                ?.findViewById<TextView>(R.id.mItemBtn)
        server.await { button()?.text == "Install" }
        button()!!.performClick()
        // One request went to the phone's store: this package, with download set to true.
        assertEquals(listOf(pkg to true), AppStore.requests().map { it.packageName to it.download })
        // The store reports the package installed: it is on the phone but not yet on the child's desktop.
        server.await { button()?.text == "Add" }
        button()!!.performClick()
        server.await { button()?.text == "Open" }
        // Selects the app table's row for the package; column index 1 is container, the second
        // name in the projection.
        context.contentResolver.query(ProviderContract.AppTable.getUri(), arrayOf("pack_name", "container"), "pack_name=?", arrayOf(pkg), null)!!.use {
            it.moveToFirst()
            assertEquals(-100, it.getInt(1))
        }
        button()!!.performClick()
        // Drains every started intent until the queue returns null and keeps the last one, which
        // must launch the package itself.
        assertEquals(pkg, generateSequence { shadowOf(context).nextStartedActivity }.last().component!!.packageName)
    }
}
