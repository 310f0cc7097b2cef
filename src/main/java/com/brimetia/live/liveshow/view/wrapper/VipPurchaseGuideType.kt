package com.brimetia.live.liveshow.view.wrapper

/**
 * Declaration order fixes each ordinal, so reordering entries changes ordinal values.
 */
enum class VipPurchaseGuideType {
    VideoAvatar,// 视频头像
    MultiAvatar,// 多头像
    Privacy,// 隐私设置
    Search,// 高级搜索
    Nearby,
}
