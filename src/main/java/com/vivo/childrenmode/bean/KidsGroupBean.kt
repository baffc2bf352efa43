/*
 * Pairs a group id with a description and maps them to the group_id and description columns of a
 * ContentValues.
 */
package com.vivo.childrenmode.bean

import android.content.ContentValues

data class KidsGroupBean(
    var id:Int,
    var groupDesc:String){
    fun getContentValues():ContentValues{
        val value = ContentValues()
        value.put("group_id", id)
        value.put("description", groupDesc)
        return value
    }

    override fun toString(): String {
        return "KidsGroupBean{id=$id, groupDesc='$groupDesc'}"
    }
}
