package com.vivo.childrenmode.util

import com.github.promeg.pinyinhelper.Pinyin

/**
 * Sort keys for app names: the letter a name files under (a Chinese character files under the
 * first letter of its pinyin) and, within one letter, a level that puts names written in Latin
 * letters before Chinese ones and those before the rest.
 */
object SortKeyUtil {
    /** The group of names that start with neither a Latin letter nor a Chinese character. */
    private const val OTHER_INITIAL = '#'

    private const val LEVEL_LATIN = 2
    private const val LEVEL_CHINESE = 1
    private const val LEVEL_OTHER = 0

    /**
     * 'A'..'Z' for a name starting with a Latin letter or a Chinese character ("微信" gives 'W'),
     * '#' for any other start (digits, symbols, empty name). Leading blanks are skipped.
     */
    @JvmStatic
    fun getInitialChar(name: String?): Char {
        val first = firstChar(name) ?: return OTHER_INITIAL
        if (isLatinLetter(first)) {
            return first.uppercaseChar()
        }
        val pinyin = chinesePinyin(first)
        return if (pinyin != null && isLatinLetter(pinyin[0])) pinyin[0].uppercaseChar() else OTHER_INITIAL
    }

    /** 2 for a name starting with a Latin letter, 1 for a Chinese character, 0 otherwise. */
    @JvmStatic
    fun getSortLevel(name: String?): Int {
        val first = firstChar(name) ?: return LEVEL_OTHER
        return when {
            isLatinLetter(first) -> LEVEL_LATIN
            chinesePinyin(first) != null -> LEVEL_CHINESE
            else -> LEVEL_OTHER
        }
    }

    private fun firstChar(name: String?): Char? {
        val trimmed = name?.trim()
        return if (trimmed.isNullOrEmpty()) null else trimmed[0]
    }

    private fun isLatinLetter(c: Char): Boolean = c in 'a'..'z' || c in 'A'..'Z'

    /** The pinyin of a Chinese character, or null when the character has none. */
    private fun chinesePinyin(c: Char): String? {
        val pinyin = Pinyin.toPinyin(c.toString(), "")
        return if (pinyin.isEmpty() || pinyin == c.toString()) null else pinyin
    }
}
