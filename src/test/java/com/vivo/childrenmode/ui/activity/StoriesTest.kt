package com.vivo.childrenmode.ui.activity

import android.content.Intent
import android.util.Base64
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.vivo.childrenmode.R
import com.vivo.childrenmode.net.ContentServerRule
import com.vivo.childrenmode.ui.fragment.StoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The parent-child activities as the home tab's menu opens them (LoveChildActivity with the
 * child's age group, in a new task), the stories of the content-server stand-in, and a story's page.
 */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {
    @get:Rule
    val server = ContentServerRule()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun storiesPageByPageThenStoryPageWithItsStyle() {
        val intent = Intent(context, LoveChildActivity::class.java).putExtra("ageId", 3)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val activity = Robolectric.buildActivity(LoveChildActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.mTabIndicator)
        server.await { tabs.tabCount == 3 }
        assertEquals(listOf("Bedtime", "Crafts", "Outdoors"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        val fragment = activity.supportFragmentManager.fragments.first { (it as StoryFragment).getCategoryName() == "Bedtime" } as StoryFragment
        server.await { fragment.getAdapter()!!.data.size == 10 }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.mStoryRecyclerView)
        list.scrollToPosition(10) // the end of the first page asks for the next
        server.await { fragment.getAdapter()!!.data.size == 12 }

        list.scrollToPosition(0)
        shadowOf(activity.mainLooper).idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(101L, open.getLongExtra("storyId", 0))
        val story = Robolectric.buildActivity(StoryDetailActivity::class.java, open).setup().get()
        val web = story.findViewById<WebView>(R.id.mWebView)
        server.await { shadowOf(web).lastLoadedUrl != null }
        assertEquals(server.server.url() + "stories/pages/bedtime_1.html", shadowOf(web).lastLoadedUrl)
        // The page has loaded: the style sheet goes in, the page shows once it has.
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val css = Base64.encodeToString(context.assets.open("story_bg.css").readBytes(), Base64.NO_WRAP)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains(css))
        assertEquals(View.GONE, web.visibility)
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(null)
        assertEquals(View.VISIBLE, web.visibility)
    }

    @Test
    fun storyWithoutPageShowsErrorPage() {
        // The last Bedtime story, whose page the server no longer has, opened as its list row does.
        val intent = Intent(context, StoryDetailActivity::class.java).putExtra("storyId", 112L).putExtra("categoryName", "Bedtime")
        val story = Robolectric.buildActivity(StoryDetailActivity::class.java, intent).setup().get()
        val error = story.findViewById<View>(R.id.mErrorLayout)
        server.await { error.visibility == View.VISIBLE }
        assertEquals(View.GONE, story.findViewById<View>(R.id.mWebView).visibility)
    }
}
