/*
 * Holds one series item for a custom page: the constructor holds cover, pricing and status data,
 * and the body holds category, tab and report fields set after construction.
 */
package com.vivo.childrenmode.bean

data class SeriesPartBean(
    var id: Int = 0,
    var resourceId: Int = 0,
    var description: String? = null,
    var title: String? = null,
    var recOrder: Int = 0,
    var coverPic: String? = null,
    var medianCoverPic: String? = null,
    var verticalCoverPic: String? = null,
    var type: String? = null,
    var kidsGroup: Int = 0,
    var scenarioNum: Int = 0,
    var needCharge: Boolean = false,
    var salePackageId: String? = null,
    var basePrice: String? = null,
    var promotionPrice: String? = null,
    var effectiveMonth: String? = null,
    var purchasedCount: String? = null,
    var status: Int = 0
): CustomPageItemBean {
    /**
     * Body properties like this one are not part of the generated equals, hashCode, copy or
     * componentN, so beans with equal constructor values compare equal even when these differ.
     */
    var isNeedReport: Boolean = true//是否需要上报
    var categoryId: Int = 0 //该专辑所属分类id
    var categoryName: String = ""

    var tabId: Int = 0
    var tabName : String = ""

    /**
     * Overridden so the log text also shows the body fields, which the generated toString omits;
     * needCharge is printed as isNeedCharge.
     */
    override fun toString(): String {
        return "SeriesPartBean(id=$id, resourceId=$resourceId, description=$description, title=$title" +
                ", recOrder=$recOrder, coverPic=$coverPic, medianCoverPic=$medianCoverPic, verticalCoverPic=$verticalCoverPic" +
                ", type=$type, kidsGroup=$kidsGroup, scenarioNum=$scenarioNum, isNeedCharge=$needCharge, salePackageId=$salePackageId" +
                ", basePrice=$basePrice, promotionPrice=$promotionPrice, effectiveMonth=$effectiveMonth, purchasedCount=$purchasedCount" +
                ", status=$status, isNeedReport=$isNeedReport, categoryId=$categoryId, categoryName='$categoryName'" +
                ", tabId=$tabId, tabName='$tabName')"
    }
}
