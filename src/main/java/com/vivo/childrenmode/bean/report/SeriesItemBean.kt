/*
 * Mutable holder for one series entry; every field has a default, so an instance can be built
 * empty and filled field by field.
 */
package com.vivo.childrenmode.bean.report

data class SeriesItemBean(
    var resourceId: Int = 0,
    var description: String? = null,
    var title: String? = null,
    var coverPic: String? = null,
    var promotionPrice: String? = null,
    var basePrice: String? = null,
    /**
     * 场景数目
     */
    var scenarioNum: String? = null,
    var viewCounts: Int = 0,
    var needCharge : Boolean = false,
    var kidsGroup: Int = 0,
    var hasreport: Boolean = false,
    var salePackageId: String? = null) {
    /**
     * Replaces the generated data class toString so that needCharge and hasreport print under the
     * labels isNeedCharge and isHasreport.
     */
    override fun toString(): String {
        return "SeriesItemBean(resourceId=$resourceId, description=$description, title=$title, coverPic=$coverPic, promotionPrice=$promotionPrice, basePrice=$basePrice, scenarioNum=$scenarioNum, viewCounts=$viewCounts, isNeedCharge=$needCharge, kidsGroup=$kidsGroup, isHasreport=$hasreport, salePackageId=$salePackageId)"
    }
}
