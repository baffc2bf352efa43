package com.vivo.childrenmode.bean

/**
 *Description:  主播入驻信息
 */
data class TeacherBean(
    var teacherName: String,
    var showTitle: String,
    var teacherPic: String,
    var showOrder: Int,
    var teacherBrief: String
)
