/*
 * Checks how SortKeyUtil groups names: by index letter (leading spaces skipped, '#' for digits or
 * empty input) and by a level that ranks Latin names above Chinese ones above the rest.
 */
package com.vivo.childrenmode.util

import org.junit.Assert.assertEquals
import org.junit.Test

class SortKeyUtilTest {

    @Test
    fun initialLetters() {
        assertEquals('W', SortKeyUtil.getInitialChar("微信"))
        assertEquals('W', SortKeyUtil.getInitialChar("  weather"))
        assertEquals('#', SortKeyUtil.getInitialChar("123 Go"))
        assertEquals('#', SortKeyUtil.getInitialChar(""))
    }

    @Test
    fun latinBeforeChineseBeforeOther() {
        assertEquals(2, SortKeyUtil.getSortLevel("WeChat"))
        assertEquals(1, SortKeyUtil.getSortLevel("微信"))
        assertEquals(0, SortKeyUtil.getSortLevel("360"))
    }
}
