package com.vivo.childrenmode.bean

/**
 * Every field has a default, so it can be built empty; id stays -1 until set, and prices and
 * counts are held as strings.
 */
data class SeriesDetailBean(
    var id: Int = -1, //后台ID
    var title: String? = null, //名字
    var coverPic: String? = null, //封面
    var scenarioNum: Int = 0, //视频数量
    var needUpgrade: Boolean = false, //0：免费；1：会员
    var needCharge: Boolean = false, //0：非购买专区；1：购买专区
    var partner: String? = null, //合作方名字
    var partnerLogo: String? = null, //合作方logo
    var seriesDetail: IntroductionBean? = null,
    var salePackageId: String? = null, //购买套餐id
    var basePrice: String? = null, //基础价格
    var promotionPrice: String? = null, //会员优惠后购买的价格
    var effectiveMonth: String? = null, //生效时长
    var purchasedCount: String? = null, //购买人数
    var salePackageName: String? = null //购买按钮name
)
