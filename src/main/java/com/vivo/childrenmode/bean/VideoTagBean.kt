/*
 * Pairs a nullable tag name with a nullable list of series ids.
 */
package com.vivo.childrenmode.bean

data class VideoTagBean(var seriesIds: ArrayList<Int>? = null,
                        var tagName: String? = null)
