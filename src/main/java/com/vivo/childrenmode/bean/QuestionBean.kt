/*
 * Pairs a problem text with its answer text as one data record.
 */
package com.vivo.childrenmode.bean

data class QuestionBean(
    var problem: String,
    var answer: String
)
