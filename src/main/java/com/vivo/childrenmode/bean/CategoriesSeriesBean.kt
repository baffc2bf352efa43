/*
 * Pairs a category list with series parts keyed by string, an upgrade flag and a
 * foldedCategoryList of Ints; all three checks first require that the first category has children.
 */
package com.vivo.childrenmode.bean

class CategoriesSeriesBean(
    var categories: List<CategoriesBean>? = null,
    var series: Map<String, List<SeriesPartBean>>? = null,
    var isNeedUpgrade: Boolean = false,
    var foldedCategoryList: ArrayList<Int>
) {
    var groupDes: String? = null

    fun hasMoreCategories(): Boolean {
        // Decided by the first category alone; a non-null empty list gives
        // false.
        return categories?.firstOrNull()?.children != null
    }

    fun hasNotOnlyOneCategories(): Boolean {
        // categories is non-null here because hasMoreCategories returned true; two categories give
        // true, one gives false.
        return if (hasMoreCategories()) (categories!!.size) > 1 else false
    }

    fun hasTooManyCategories(): Boolean {
        // Five or more categories with a nested first entry give true.
        return if (hasMoreCategories()) (categories!!.size) > 4 else false
    }

    /**
     * foldedCategoryList and groupDes are left out.
     */
    override fun toString(): String {
        return "CategoriesSeriesBean{" +
                "categories=" + categories +
                ", series=" + series +
                ", needUpgrade=" + isNeedUpgrade +
                '}'.toString()
    }
}
