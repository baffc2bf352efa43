/*
 * Holds an optional list of series items and prints them in a braced toString form.
 */
package com.vivo.childrenmode.bean.report

data class RecommendSeriesBean(var recommendSeries: List<SeriesItemBean>? = null) {
    override fun toString(): String {
        return "RecommendSeriesBean{" +
                "recommendSeries=" + recommendSeries +
                '}'
    }
}
