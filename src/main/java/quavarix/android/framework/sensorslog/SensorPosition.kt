/*
 * Lists the pages and dialogs that sensor events are attributed to, each with a display label in
 * value. ProfileSensorContext takes MyProfile or Profile from this set, and callers pick the
 * others.
 */
package quavarix.android.framework.sensorslog

enum class SensorPosition(val value: String) {
    NearbyCoverCard("身边封面卡片"),
    Broadcast("主播直播间页"),
    Comment("评论页"),
    Contacts("通讯录页"),
    EditAvatar("修改头像"),
    Feed("动态页"),
    FeedDetail("动态详情页"),
    Greet("打招呼"),
    GreetListReceived("收到的招呼页"),
    GreetListSend("发出的招呼页"),
    Hashtag("话题页"),
    ImageEditor("图片编辑"),
    LiveNearby("直播附近页"),
    LiveNew("直播新人页"),
    LiveRecommend("直播热门页"),
    LiveShow("直播页"),
    LiveShowGuide("新手引导弹窗"),
    LiveShowRoom("直播间页"),
    Login("登录页"),
    Match("匹配页"),
    MatchSuccess("匹配成功页"),
    MatchFilter("筛选页"),
    Message("聊天页"),
    MessageDetail("聊天详情页"),
    /**
     * This is the only label written in Latin letters, and it matches the constant's name apart
     * from case.
     */
    MiniProfile("miniProfile"),
    MyAloha("我关注的人页"),
    MyAlohaGet("喜欢我的人页"),
    MyProfile("自己的主页"),
    Nearby("身边页"),
    Notify("通知页"),
    NotifyAloha("通知中心关注页"),
    NotifyGetLike("通知中心获赞页"),
    NotifyMention("通知中心提醒页"),
    PostStream("Post流"),
    PraisedFeed("赞过的照片页"),
    PrivacyProvisionAlert("用户许可弹层"),
    Profile("个人主页"),
    RecommendFeed("推荐页"),
    Register("注册页"),
    Search("搜索页"),
    Setting("资料页"),
    TagedFeed("圈过的照片页"),
    UnmatchedMessage("未匹配人消息"),
    UnMatchList("未匹配人列表"),
    Web("web页"),
    Welcome("欢迎页"),
    /**
     * Each of these four A entries has a B entry below with the same name, differing only in its
     * final letter.
     */
    ProfileCompletionGroupA("建立交友档案A组"),
    RegisterAddAvatarGroupA("添加头像页A组"),
    RegisterImageCropGroupA("图片裁剪页A组"),
    RegisterCompleteInformationGroupA("注册完善资料页A组"),

    ProfileCompletionGroupB("建立交友档案B组"),
    RegisterAddAvatarGroupB("添加头像页B组"),
    RegisterImageCropGroupB("图片裁剪页B组"),
    RegisterCompleteInformationGroupB("注册完善资料页B组"),
    NotVipNearby("非会员身边页"),
    PrivacySetting("隐私设定页"),
    EditProfile("编辑资料页"),

    /**
     * Because it is declared last, its ordinal changes whenever a constant is added above it.
     */
    Unknown("未知页面")
}
