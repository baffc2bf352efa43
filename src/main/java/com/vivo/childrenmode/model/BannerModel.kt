/*
 * Holds a banner's cover image, link and id; properties can later become null.
 */
package com.vivo.childrenmode.model

class BannerModel(coverPic: String, url: String, id: Int) {

    var coverPic: String? = coverPic
    var url: String? = url
    var id: Int? = id

    override fun toString(): String {
        return "BannerModel(coverPic=$coverPic, url=$url, id=$id)"
    }


}
