/*
 * Pairs a category id with its display name, both mutable.
 */
package com.vivo.childrenmode.bean

data class ChildActivityCategoryBean(var id: Long, var name: String) {

}
