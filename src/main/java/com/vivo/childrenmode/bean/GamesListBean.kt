/*
 * Holds one category of games, with its picture, title and nested GamesBean list, and implements
 * CustomPageItemBean so it can be used as that kind of item.
 */
package com.vivo.childrenmode.bean

data class GamesListBean(
    var categoryPic: String? = null,
    var categoryTitle: String? = null,
    var games: List<GamesBean>? = null
) : CustomPageItemBean {

    override fun toString(): String {
        // String fields are wrapped in quotes even when null, so a missing title prints as
        // categoryTitle='null'.
        return "GamesListBean{categoryPic='$categoryPic', categoryTitle='$categoryTitle', games=$games}"
    }

    data class GamesBean(
        var pkgName: String? = null,
        var icon: String? = null,
        var gameName: String? = null,
        var playerCount: Int = 0,
        var playCountDesc: String? = null
    ) {
        override fun toString(): String {
            // playerCount defaults to 0 and prints unquoted.
            return "GamesBean{pkgName='$pkgName', icon='$icon', gameName='$gameName', playerCount=$playerCount, playCountDesc='$playCountDesc'}"
        }
    }
}
