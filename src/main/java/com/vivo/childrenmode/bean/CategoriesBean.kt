/*
 * A category with id, name and picture whose children list holds further categories, so one bean
 * can describe a whole tree.
 */
package com.vivo.childrenmode.bean

data class CategoriesBean(
    var id: Int = -1,
    var name: String? = null,
    var pic: String? = null,
    var children: List<CategoriesBean>? = null
) : CustomPageItemBean {
    /**
     * Children are printed through their own toString.
     */
    override fun toString(): String {
        return "CategoriesBean{" +
                "id=" + id +
                ", name='" + name + '\''.toString() +
                ", pic='" + pic + '\''.toString() +
                ", children=" + children +
                '}'.toString()
    }
}
