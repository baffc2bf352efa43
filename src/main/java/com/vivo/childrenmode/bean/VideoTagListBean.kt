/*
 * Wraps a nullable list of VideoTagBean entries in one data field.
 */
package com.vivo.childrenmode.bean

data class VideoTagListBean(var data: ArrayList<VideoTagBean>? = null)
