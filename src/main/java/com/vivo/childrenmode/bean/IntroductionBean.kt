/*
 * Groups a series' teacher, common questions and description, all three required non-null.
 */
package com.vivo.childrenmode.bean

data class IntroductionBean(
    var teacher: TeacherBean,
    var questions: CommonQuestionBean,
    var seriesDesc: SeriesDescBean
)
