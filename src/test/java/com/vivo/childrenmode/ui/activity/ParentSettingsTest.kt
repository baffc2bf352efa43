package com.vivo.childrenmode.ui.activity

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import com.vivo.childrenmode.R
import com.vivo.childrenmode.bean.SettingOptionBean
import com.vivo.childrenmode.manager.AppListProvider
import com.vivo.childrenmode.manager.ProviderContract
import com.vivo.childrenmode.model.PreferenceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ParentSettingsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun provider() {
        Robolectric.setupContentProvider(AppListProvider::class.java, ProviderContract.AUTHORITY)
    }

    private fun setting(key: String): String? =
        context.contentResolver.query(ProviderContract.settings.contentUri(), arrayOf("set_value"),
            "set_name=?", arrayOf(key), null)!!.use { if (it.moveToFirst()) it.getString(0) else null }

    private fun list(root: View): ListView = when (root) {
        is ListView -> root
        is ViewGroup -> (0 until root.childCount).mapNotNull { runCatching { list(root.getChildAt(it)) }.getOrNull() }.first()
        else -> throw NoSuchElementException()
    }

    private fun <T : SetBaseActivity<*>> open(cls: Class<T>): ListView =
        list(Robolectric.buildActivity(cls).setup().get().window.decorView)

    /** Taps the custom option at [position], types [values] into the dialog's fields and confirms. */
    private fun custom(list: ListView, position: Int, vararg values: Pair<Int, String>) {
        list.performItemClick(null, position, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        for ((id, text) in values) dialog.findViewById<EditText>(id).setText(text)
        confirm(dialog)
    }

    /** A dialog button's click is handled on the main looper. */
    private fun confirm(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun limitsArePickedFromPresetsOrCustomAndReadBack() {
        // daily time: header, 30 min, 1 h, 2 h, no limit, custom
        var time = open(SetTimeLimitActvity::class.java)
        time.performItemClick(null, 2, 0)
        assertEquals("60", setting("availabe_time_limit"))
        custom(time, 5, R.id.hour to "1", R.id.minutes to "45")
        assertEquals("105", setting("availabe_time_limit"))
        time = open(SetTimeLimitActvity::class.java)
        val custom = time.getItemAtPosition(5) as SettingOptionBean
        assertTrue(custom.isChecked)
        assertEquals("1 h 45 min", custom.getOptionValueStr(context))

        // low battery: header, 10 %, 20 %, 30 %, no limit, custom
        open(SetLowBatteryLimitActivity::class.java).performItemClick(null, 2, 0)
        assertEquals("20", setting("low_battery_limit"))

        // mobile data: header, none, 100, 500, 1024 MB, no limit, custom
        custom(open(SetDataUsageLimitActivity::class.java), 6, R.id.value to "300")
        assertEquals("300", setting("data_usage_limit"))
        assertEquals(300, PreferenceModel.getInstance().getUsableDataFlow())

        // Used up, mobile data is off: opening the screen offers to recover it.
        PreferenceModel.getInstance().setDataNetWorkEnable(false)
        val data = open(SetDataUsageLimitActivity::class.java)
        assertTrue((data.getItemAtPosition(6) as SettingOptionBean).isChecked)
        confirm(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
        assertTrue(PreferenceModel.getInstance().getDataNetWorkEnable())
        assertEquals("1", setting("data_network_enable"))
    }
}
