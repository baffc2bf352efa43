/*
 * Serializable holder for one grade choice: its group id, description text and whether its list
 * should be shown again, printable through toString.
 */
package com.vivo.childrenmode.bean

import java.io.Serializable

class SelectGradeInfoBean(

        //选择的年级ID信息
        var groupId: Int,

        //年级描述信息
        var description: String,

        //0:该年级列表已选中不需要再次显示，1：该年级列表没有被选中，需要再次显示
        var isDisplay: Boolean) : Serializable {

    override fun toString(): String {
        return "SelectGradeInfo{" + "group_id=" + groupId + ", description='" + description + '\''.toString() + ", isDisplay=" + isDisplay + '}'.toString()
    }
}
