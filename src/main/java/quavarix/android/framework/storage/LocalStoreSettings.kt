/*
 * Declares the app's persisted settings as one Kotlin object of typed entries. Each entry pairs a
 * fixed key string with a converter that decides how the value is written to and read from MMKV,
 * and ModelConvert keeps whole models as Gson JSON. Each entry is wrapped in Entity or
 * AlohaNotClearEntity, and that choice sorts it into one group or the other. Two functions build
 * host-specific entries on each call, and the @JvmField entries are paired with getter functions
 * at the end. Stored data is found by the key strings, so renaming one leaves earlier values
 * behind under the old name.
 */
package quavarix.android.framework.storage

import quavarix.android.framework.abtest.AbTestModelListResult
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.common.model.LivePopupWindowSettingModel
import quavarix.android.framework.data.feed.model.FeedPraiseGuideModel
import quavarix.android.framework.data.feed.model.FeedZoomGuideModel
import quavarix.android.framework.data.push.SystemPushSettingModel
import quavarix.android.framework.data.user.model.MatchSettingResult
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.data.user.result.NewPushSettingResult
import quavarix.android.framework.data.user.result.PrivacyDataResult
import quavarix.android.framework.data.user.result.UserAccountResult
import quavarix.android.framework.network.BaseUrlModel

/**
 * As a Kotlin object there is one instance, and all its entries are constructed together the first
 * time any member is touched, so each setting's holder is created once and shared by every caller.
 */
object LocalStoreSettings {
    // 未清除的
    val guid = AlohaNotClearEntity(Key("ALOHA_GUID", StringConvert()))
    /**
     * 信鸽push token
     */
    val xinGePushToken = AlohaNotClearEntity(Key("XinGePushToken", StringConvert()))
    /**
     * The converter arguments differ from entry to entry: true here, false for the Tencent flags
     * and none for debugEndpointCache. For LongConvert that argument is what a read returns when
     * the key has never been written.
     */
    val isLaunch = AlohaNotClearEntity(Key("IS_LAUNCH_KEY", BooleanConvert(true)))

    /**
     * 调试缓存的使用的接口端点地址
     */
    val debugEndpointCache = AlohaNotClearEntity(Key("DEBUG_ENDPOINT_CACHE_KEY", BooleanConvert()))

    /**
     * 腾讯云的分发推广来源是否已经调取了接口
     */
    val tencentMarketingStatus = AlohaNotClearEntity(Key("TencentMarketingStatusKey", BooleanConvert(false)))

    /**
     * 激活监控产品是否重启后调用
     *
     */
    val tencentClientStatus = AlohaNotClearEntity(Key("TencentClientStatusKey", BooleanConvert(false)))

    /**
     * 隐私弹窗引导
     * 隐私授权弹窗引导
     */
    @JvmField
    val privacyPermissionDialogGuide = AlohaNotClearEntity(Key("PrivacyPermissionDialogGuide", BooleanConvert(true)))

    /**
     * 隐私位置授权引导
     */
    val privacyLocationPermissionGuide = Entity(Key("PrivacyLocationPermissionGuide", BooleanConvert(true)))
    /**
     * 隐私相机授权引导
     */
    val privacyCameraPermissionGuide = Entity(Key("PrivacyCameraPermissionGuide", BooleanConvert(true)))
    /**
     * 隐私 读取 手机识别码授权引导
     */
    val privacyPhoneStatePermissionGuide = AlohaNotClearEntity(Key("PrivacyPhoneStatePermissionGuide", BooleanConvert(true)))

    // 附近
    /**
     * 附近Tab闪烁提示
     */
    val nearProfileTips = Entity(Key("NearProfileTips", BooleanConvert(true)))
    /**
     * 新匹配页
     */
    val newMatchProfileGuide = AlohaNotClearEntity(Key("NewMatchProfileGuide", BooleanConvert(true)))
    /**
     * 新匹配页切换引导
     */
    val newMatchProfileSwitchGuide = AlohaNotClearEntity(Key("NewMatchProfileSwitchGuide", BooleanConvert(true)))
    // 用户相关
    /**
     * 设备id
     */
    @JvmField
    val deviceId = Entity(Key("device_id", StringConvert()))
    /**
     * 用户登录的ticket
     */
    val userTicket = Entity(Key("user_ticket", StringConvert()))
    /**
     * 用户登录后获取的本地所有信息
     */
    @JvmField
    val localUser= Entity(Key("local_user", ModelConvert(UserModel::class.java)))
    /**
     * 常量信息
     */
    @JvmField
    val constantsResult = Entity(Key("CONSTANTS_RESULT_KEY", ModelConvert(ConstantsResult::class.java)))
    /**
     * 自动播放
     */
    val autoPlay = Entity(Key("auto_play_key", BooleanConvert()))
    /**
     * 最后一次mini live开关的状态
     */
    val lastMiniLiveSettingIsOpen = Entity(Key("last_mini_live_setting_is_open", BooleanConvert(true)))
    /**
     * 第一次mini live开关的状态是否开启
     */
    val isFirstMiniLiveOpen = Entity(Key("is_first_mini_live_open", BooleanConvert(true)))
    /**
     * mini live开关的状态
     */
    val miniLiveOpen = Entity(Key("mini_live_open", BooleanConvert(true)))
    /**
     * 消息推送设置
     */
    val newPushSettingResult = Entity(Key("NEW_PUSH_SETTING_RESULT_KEY", ModelConvert(NewPushSettingResult::class.java)))
    /**
     * 推送设置开启提示引导
     */
    val newPushTipsGuide = Entity(Key("NewPushTipsGuide", BooleanConvert(true)))
    /**
     * 录制时选择滤镜功能引导
     */
    val recordVideoFilterGuide = Entity(Key("RecordVideoFilterGuide", BooleanConvert()))
    /**
     * 录制美颜等级
     */
    val recordVideoBeautySkinLevel = Entity(Key("RecordVideoBeautySkinLevel", IntConvert(1)))
    /**
     * 相机的镜头
     */
    val cameraLensFacing = Entity(Key("CameraLensFacing", IntConvert(Int.MAX_VALUE)))
    /**
     * 直播间VP引导
     */
    val liveShowViewPagerGuide = Entity(Key("LiveShowViewPagerGuide", BooleanConvert()))
    /**
     * 直播间视频是否镜像
     */
    val liveMirrorOpen = Entity(Key("LiveMirrorOpen", BooleanConvert()))
    /**
     * 下载任务id
     */
    val downloadId = Entity(Key("downloadId", LongConvert(-1L)))
    /**
     * 用户账号信息
     */
    val userAccountInfo = Entity(Key("UserAccountInfo", ModelConvert(UserAccountResult::class.java)))
    /**
     * 开关批量招呼通知
     */
    val isGreetPushOpen = Entity(Key("IS_GREET_PUSH_OPEN_KEY", BooleanConvert(true)))
    /**
     * 开启招呼的时候为true
     */
    val isGreetOpen = Entity(Key("IS_GREET_OPEN_KEY", BooleanConvert(true)))
    /**
     * 是否是新用户
     */
    val isNewRegisterUser = Entity(Key("IS_NEW_REGISTER_USER", BooleanConvert()))
    /**
     * 锁屏密码错误次数
     */
    @JvmField
    val lockViewErrorCounter = Entity(Key("LockViewErrorCounter", IntConvert(5)))
    /**
     * 密码
     */
    @JvmField
    val lockPassword = Entity(Key("LOCK_PASSWORD", StringConvert()))


    /**
     * 保存的个人主页收到的赞和新晋粉丝消息
     */
    private val newMessageMarkId = Entity(Key("NewMessageMarkId", StringConvert()))

    /**
     * 隐私政策列表接口结果
     */
    val privacyResult = Entity(Key("PRIVACY_RESULT_KEY", ModelConvert(PrivacyDataResult::class.java)))

    /**
     * 直播间关注弹窗数据
     */
    val livePopupWindowSetting = Entity(Key("LIVE_SHOW_POPUP_WINDOW_KEY", ModelConvert(LivePopupWindowSettingModel::class.java)))

    /**
     * 启动页广告显示时间
     */
    val startupAdLastShowTime = Entity(Key("StartupAdLastShowTime", LongConvert()))
    /**
     * 新 ALOHA 助手推送设置
     */
    val newAlohaSystemPushSetting = Entity(Key("NewAlohaSystemPushSetting", ModelConvert(SystemPushSettingModel::class.java)))
    /**
     * 动态系统通知推送设置
     */
    @JvmField
    val dynamicSystemPushSetting = Entity(Key("DynamicSystemPushSetting", ModelConvert(SystemPushSettingModel::class.java)))
    /**
     * 赞系统通知推送设置
     */
    val likeSystemPushSetting = Entity(Key("LikeSystemPushSetting", ModelConvert(SystemPushSettingModel::class.java)))
    /**
     * 联系方式系统通知推送设置
     */
    val contactSystemPushSetting = Entity(Key("ContactSystemPushSetting", ModelConvert(SystemPushSettingModel::class.java)))
    /**
     * 匹配设置结果
     */
    @JvmField
    val matchSettingResult = Entity(Key("MatchSettingResult", ModelConvert(MatchSettingResult::class.java)))
    /**
     * feed点赞吸底引导
     */
    @JvmField
    val feedPraiseGuide = Entity(Key("FeedPraiseGuideModel", ModelConvert(FeedPraiseGuideModel::class.java)))
    /**
     * feed 放大镜引导
     */
    @JvmField
    val feedZoomGuide = Entity(Key("FeedZoomGuideModel", ModelConvert(FeedZoomGuideModel::class.java)))
    /**
     * 用户注册时间
     */
    @JvmField
    val userRegisterTime = Entity(Key("UserRegisterTime", LongConvert()))
    /**
     * 最新的ab数据
     */
    val abTestModelResult = Entity(Key("AbTestModelResult", ModelConvert(AbTestModelListResult::class.java)))

    /**
     * 当前使用的基础Url
     * Kept with the device's settings (the endpoint preferences are imported there), so the landing
     * screen's and logout's clearing of the user's store keeps the server the app talks to.
     */
    val baseUrl = AlohaNotClearEntity(Key("ALOHA_BASE_URL_KEY", ModelConvert(BaseUrlModel::class.java)))

    /**
     * 手机通讯录的原始数据
     */
    val contactResultData = Entity(Key("ContactResultData", StringConvert()))

    /**
     * 用于发起招呼匹配指引，是否是新用户
     */
    val isNewRegisterUserForMatchGuide = Entity(Key("IS_NEW_REGISTER_USER_FOR_MATCH_GUIDE", BooleanConvert()))
    @JvmField
    val vipGuideShow = Entity(Key("VIP_GUIDE_SHOW_KEY", BooleanConvert(true)))
    /**
     * LongConvert() gives a default of 0, so before the first write a read yields 0, which is
     * smaller than any positive time value.
     */
    val checkVersionTime = Entity(Key("CHECK_VERSION_TIME_KEY", LongConvert()))
    /**
     * 启动及启动策略配置缓存
     */
    val startupConfigCheckTime = Entity(Key("STARTUP_CONFIG_CACHE_KEY_CHECK_TIME", LongConvert()))
    /**
     * IntConvert() is given no argument here, so the read fallback is whatever IntConvert defaults
     * to, unlike recordVideoBeautySkinLevel (1) and lockViewErrorCounter (5).
     */
    val startupConfigIntervalTimes = Entity(Key("STARTUP_CONFIG_CACHE_KEY_INTERVAL_TIMES", IntConvert()))
    val feedMultiImageGuide = Entity(Key("FeedMultiImageGuide", BooleanConvert(true)))
    /**
     * 推送通知开启状态
     */
    val pushStatus = Entity(Key("PushStatusKey", StringConvert()))
    /**
     * push过来需要开启手势密码
     */
    val openGestureFromPush = Entity(Key("OPEN_GESTURE_FROM_PUSH_KEY", BooleanConvert()))
    /**
     * 瀑布流刷新时间
     */
    val staggeredFeedRefreshTime = Entity(Key("StaggeredFeedRefreshTimeKey", LongConvert()))
    /**
     * Stored with IntConvert rather than BooleanConvert, so callers keep a number under this key,
     * not a yes/no flag.
     */
    val closeLiveShowPopFollowAlertDialog = Entity(Key("CloseLiveShowPopFollowAlertDialogKey", IntConvert()))

    /**
     * Held in a plain Entity with StringConvert, while baseUrl is an AlohaNotClearEntity holding a
     * BaseUrlModel, so this keeps only a bare string and sits in the other group.
     */
    val intranetDomainName = Entity(Key("IntranetDomainNameKey", StringConvert()))

    /**
     *  Crash Capture Switch key
     */
    val crashCaptureSwitch = Entity(Key("CrashCaptureSwitchKey", BooleanConvert()))


    /**
     * Builds a new Entity on each call with the host folded into the key, so every host keeps its
     * own value: host "cdn1" reads and writes STARTUP_CONFIG_CACHE_KEY_DISPLAY_THRESHOLD_KEY_cdn1.
     * A null host becomes the text null in the template, so all null callers share the key ending
     * in _null.
     */
    fun getStartupDisplayThreshold(host: String?) =
        Entity(Key("STARTUP_CONFIG_CACHE_KEY_DISPLAY_THRESHOLD_KEY_$host", IntConvert()))

    /**
     * Uses the same per-host scheme as getStartupDisplayThreshold, holding a string. Pass the same
     * host to both so a host's threshold and media path stay paired.
     */
    fun getStartupMediaPath(host: String?) =
        Entity(Key("STARTUP_CONFIG_CACHE_KEY_STARTUP_MEDIA_PATH_$host", StringConvert()))


    // Kotlin callers also read these entities through their getter names.
    fun getConstantsResult() = constantsResult
    fun getDeviceId() = deviceId
    fun getDynamicSystemPushSetting() = dynamicSystemPushSetting
    fun getFeedPraiseGuide() = feedPraiseGuide
    fun getFeedZoomGuide() = feedZoomGuide
    fun getLocalUser() = localUser
    fun getLockPassword() = lockPassword
    fun getLockViewErrorCounter() = lockViewErrorCounter
    fun getMatchSettingResult() = matchSettingResult
    /**
     * This is the only getter here that returns an AlohaNotClearEntity; the rest return Entity.
     */
    fun getPrivacyPermissionDialogGuide() = privacyPermissionDialogGuide
    fun getUserRegisterTime() = userRegisterTime
    fun getVipGuideShow() = vipGuideShow
}
