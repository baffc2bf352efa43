/*
 * Groups QuestionBean entries under a shown title with a sort order.
 */
package com.vivo.childrenmode.bean

data class CommonQuestionBean(var showTitle: String, var showOrder: Int, var content: ArrayList<QuestionBean>)
