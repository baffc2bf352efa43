/*
 * Holds a child role profile and maps its remote gender code to a local sex value.
 */
package com.vivo.childrenmode.bean

class Role {
    var roleName: String? = null
    var gender: Int = 0
    var birthDate: String? = null
    var roleImg: String? = null
    var dateVersion: Long = 0

    fun getRoleBeanSex():Int{
        // Example: gender REMOTE_GIRL (0) gives 1, while REMOTE_BOY (1) or any other value gives
        // 0.
        return if (gender == REMOTE_GIRL) 1 else 0
    }
    override fun toString(): String {
        return "Role{" +
                "roleName='" + roleName + '\''.toString() +
                ", gender=" + gender +
                ", birthDate='" + birthDate + '\''.toString() +
                ", roleImg='" + roleImg + '\''.toString() +
                ", dateVersion=" + dateVersion +
                '}'.toString()
    }

    companion object {

        const val REMOTE_GIRL = 0
        const val REMOTE_BOY = 1
    }
}
