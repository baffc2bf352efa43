/*
 * Checks the DeviceUtils helpers and LayoutHelper.offsetFor on a fixed Robolectric device: 360×640
 * dp at xhdpi, in US English. Density 2 and a 720-pixel-wide screen therefore drive every expected
 * pixel number. Each test calls static helpers and compares the results with worked values.
 */
package com.vivo.childrenmode.common.util

import android.text.SpannableStringBuilder
import android.widget.EditText
import com.vivo.childrenmode.ui.view.helper.LayoutHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS-w360dp-h640dp-xhdpi")
class DeviceUtilsTest {

    @Test
    fun pricesInFenReadAsYuanWithTwoDecimals() {
        // The expected results are the input divided by 100 with two decimals: 1990 gives 19.90,
        // and 5 gives 0.05 with the leading zero kept.
        assertEquals("19.90", DeviceUtils.fenToYuan("1990"))
        assertEquals("0.05", DeviceUtils.fenToYuan("5"))
        assertEquals("0.00", DeviceUtils.formatPrice("0"))
        // A null price becomes an empty string, not "0.00".
        assertEquals("", DeviceUtils.formatPrice(null))
    }

    @Test
    fun countsAndLimitsFollowTheLocale() {
        // Locale.setDefault changes the default for the whole JVM, so the comma in 12,345 comes
        // from the US locale and the setting stays for any later code in the same process.
        Locale.setDefault(Locale.US)
        assertEquals("12,345", DeviceUtils.formatCount("12345"))
        // Three digits need no group separator.
        assertEquals("999", DeviceUtils.formatCount("999"))
        assertEquals("500MB", DeviceUtils.format(500, "MB"))
        assertEquals("20%", DeviceUtils.IoUtils.formatValue(20, "%"))
    }

    @Test
    fun dpConvertAtTheScreenDensity() {
        val context = RuntimeEnvironment.getApplication()
        // At xhdpi the density is 2, so 16 dp gives 32 px. 1.4 dp gives 2.8, which the test
        // expects as 3, not cut down to 2.
        assertEquals(32, DeviceUtils.dp2px(context, 16f))
        assertEquals(3, DeviceUtils.dp2px(context, 1.4f))
        // 360 dp × 2 = 720 px.
        assertEquals(720, DeviceUtils.getScreenWidth(context))
        assertFalse(DeviceUtils.isTablet(context))
    }

    @Test
    fun customLimitRejectsNumbersAboveTheBound() {
        val input = EditText(RuntimeEnvironment.getApplication())
        // The limit works through the EditText's input filters, so setText is filtered too: "100"
        // passes, and "101" is replaced by nothing.
        DeviceUtils.IoUtils.setInputLimit(input, 100)
        input.setText("100")
        assertEquals("100", input.text.toString())
        input.setText("101")
        assertEquals("", input.text.toString())
        val filter = DeviceUtils.IoUtils.maxValueFilter(100)
        // The filter judges the text as it would be after the edit. Putting "1" at position 2 of
        // "10" makes 101, over 100, so it returns "" to drop the input. "5" after "1" makes 15,
        // and null keeps the input as typed, per InputFilter's contract.
        assertEquals("", filter.filter("1", 0, 1, SpannableStringBuilder("10"), 2, 2))
        assertEquals(null, filter.filter("5", 0, 1, SpannableStringBuilder("1"), 1, 1))
    }

    @Test
    fun largeFontIsCappedAndPicturesSampledToTheScreen() {
        // A scale factor of 2.0 is held to 1.3, while 1.1, under that cap, passes through. Both
        // are multiplied by the base size 16 and density 2.
        assertEquals(16f * 2f * 1.3f, DeviceUtils.cappedTextSize(16f, 2f, 2.0f), 0.001f)
        assertEquals(16f * 2f * 1.1f, DeviceUtils.cappedTextSize(16f, 2f, 1.1f), 0.001f)
        // A 4000×6000 picture aimed at 720×1280 is expected to be read at one pixel in four. A
        // 700×1000 picture, already smaller than the target on both sides, keeps sample size 1.
        assertEquals(4, DeviceUtils.sampleSize(4000, 6000, 720, 1280))
        assertEquals(1, DeviceUtils.sampleSize(700, 1000, 720, 1280))
    }

    @Test
    fun fastSecondTapIsDroppedAndWallpaperFollowsThePages() {
        // The first call only records the tap; the second, straight after, counts as fast.
        DeviceUtils.IoUtils.isFastClick()
        assertTrue(DeviceUtils.IoUtils.isFastClick())
        // The expected offsets equal scroll divided by (pages − 1) × width, clamped to 1: 720 / (2
        // × 720) = 0.5, and 2000 / 1440 is over 1, so 1.
        assertEquals(0f, LayoutHelper.offsetFor(0, 720, 3), 0f)
        assertEquals(0.5f, LayoutHelper.offsetFor(720, 720, 3), 0f)
        assertEquals(1f, LayoutHelper.offsetFor(2000, 720, 3), 0f)
    }

    @Test
    fun stringReferencesResolve() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals(context.getString(com.vivo.childrenmode.R.string.app_name),
            IoUtils.resolveString(context, "@string/app_name"))
        // Text that is not a resource reference comes back unchanged.
        assertEquals("Games", IoUtils.resolveString(context, "Games"))
    }
}
