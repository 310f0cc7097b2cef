/*
 * Records a KeyButtonClick analytics event from a page position and a button label, and holds a
 * set of string constants. keyButtonClick builds a two-field JSON payload and passes it, with the
 * fixed event name, to SensorsAnalytics.track. Nothing is stored between calls.
 */
package com.brimetia.live.liveshow.sensorslog

import org.json.JSONException
import org.json.JSONObject

import quavarix.android.framework.sensorslog.SensorPosition

object SensorsKeyButtonClickLog {

    /**
     * page_type comes from pageType.value and button_name is buttonName as given. The constants
     * below are ordinary strings a caller can pass here, but any string is accepted, an empty one
     * included. A JSONException while building the payload is printed and swallowed, so no event
     * is sent. Exceptions of other types thrown by track are not caught.
     */
    fun keyButtonClick(pageType: SensorPosition, buttonName: String) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("page_type", pageType.value)
            jsonObject.put("button_name", buttonName)
            SensorsAnalytics.track("KeyButtonClick", jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Each constant is a compile-time string inlined where it is used, so changing a value changes
     * what callers record from then on.
     */
    const val Setting = "设置"
    const val Login = "登录"
    const val Registered = "注册"
    const val CreateAccount = "创建账号"
    const val GetVerificationCode = "获取验证码"
    const val AgreeAndContinue = "同意并继续"
    const val Disagree = "暂不同意"
    const val Nearby = "身边"
    const val Aloha = "Aloha"
    const val City = "漫游"
    const val Leaderboard = "排行榜"
    const val MyLiveShow = "我的直播"
    const val Vip = "会员"
    const val Chat = "聊天"
    const val SeeMyProfile = "查看我的主页"
    const val UpgradeToAPlusMemberNow = "即刻升级到A+会员"
    const val CanUseBalance = "可用钻石"
    const val NotificationCenterButton = "通知中心按钮"

    const val contact = "通讯录"
    const val AddMyPhoto = "添加本人照片"
    const val greetFromNearBy = "来自身边的招呼"
    const val Filter = "搜索设定"
    const val TagPhoto = "被圈的照片"
    const val LikedPhotos = "赞过的照片"
    const val Resend = "重新发送"
    const val MessageBox = "留言框"
    const val CancelUpload = "取消上传"
    const val Retrying = "重试"
    const val EditInformation = "编辑资料"
    const val Nope = "Nope"
    const val Like = "喜欢"
    const val Greet = "打个招呼"
    const val DynamicAvatarPhoto = "动态头像大头贴"
    const val ReplaceDynamicAvatarPhoto = "更换为动态头像大头贴"
    const val Avatar = "头像"
    const val AvatarPhoto = "头像大头贴"
    const val ReplaceAvatarPhoto = "更换为头像大头贴"
    const val Complete = "完成"
    const val NextStep = "下一步"
    const val HideMyActiveTime = "隐藏我的活跃时间"
    const val OpenVipSeeNearbyUser = "开通会员查看身边用户"
    const val Photo = "照片"
    const val Nickname = "昵称"
    const val Age = "年龄"
    const val Height = "身高"
    const val Weight = "体重"
    const val Popularity = "人气"
    const val AddPhoto = "添加照片"
    const val NewAddPhoto = "新增大头贴"
    const val ReplacePhoto = "更换大头贴"
    const val BeautySwitch = "美颜开关"
    const val inbox="讯息"
}
