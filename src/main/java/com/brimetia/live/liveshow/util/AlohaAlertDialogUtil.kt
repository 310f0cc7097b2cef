/*
 * Shows one permission or privacy dialog at a time, held in two companion fields shared by every
 * caller: the AlertDialog and the AlohaAlertDialogLayout that is its content. Each public open
 * method calls alertDialogBindClick to release the old dialog, build and show a new one, and wire
 * its three buttons; it then fills in the text and button state on the layout. In the permission
 * flows, a button runs requestPermission through EasyPermissionsUtils. A denial calls the open
 * method again, so the dialog keeps coming back until the permission is granted or the user leaves
 * it. The phone-state flow uses a stored one-time flag, so the system prompt is used once and
 * later attempts go to the app settings.
 */
package com.brimetia.live.liveshow.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.permission.EasyPermissionsUtils
import com.brimetia.live.liveshow.permission.PermissionsRequestListener
import com.brimetia.live.liveshow.view.widget.AlohaAlertDialogLayout
import pub.devrel.easypermissions.EasyPermissions
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.extension.openAppSettings
import quavarix.android.framework.router.UrlRouter
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * @description 与 涉及到用户权限，隐私政策 有关的弹框工具类
 * */
class AlohaAlertDialogUtil {
    /**
     * Both fields live in the companion object, so there is a single dialog for the whole process;
     * opening any dialog first tears down whichever one is current.
     */
    companion object {
        //Dialog
        private var alertDialog: AlertDialog? = null
        //Dialog中展示内容的自定义View
        private var alohaAlertDialogLayout: AlohaAlertDialogLayout? = null

        /**
         * @description 待 弹框存在时 调用此方法 释放资源
         * */
        private fun alertRelease(){
            // Dismisses only when showing, but the two lines below clear both references in either
            // case, so a dialog that was already hidden is forgotten too.
            alertDialog?.apply {
                if (isShowing){ dismiss() }
            }
            alertDialog = null
            alohaAlertDialogLayout = null
        }

        /**
         * @description 当前是否正在展示弹框
         * */
        fun isAlertVisible() = alohaAlertDialogLayout != null

        /**
         * @description 弹框 基础设置表现/事件
         * */
        private fun alertDialogBindClick(
            context: Context,
            firstButton: (() -> Unit)? = null,
            secondButton: (() -> Unit)? = null,
            ignoreClick: (() -> Unit)? = null
        ) {
            //先释放资源，后新建
            alertRelease()
            //dialog
            val builder = AlertDialogExtension.createBuilder(context)
            // Each handler dismisses the dialog and clears the layout before it runs its callback.
            // A callback can therefore open the next dialog at once, because isAlertVisible() is
            // already false and the guard in openPhoneStatePermissionDialog lets it through. The
            // dialog reference itself is cleared once the dialog's window closes.
            alohaAlertDialogLayout = AlohaAlertDialogLayout(context).apply {
                findViewById<Button>(R.id.alertFirstButton)?.onSingleClick {
                    //第一个按钮Button 点击
                    alertDialog?.dismiss()
                    alohaAlertDialogLayout = null
                    firstButton?.invoke()
                }
                findViewById<Button>(R.id.alertSecondButton)?.onSingleClick {
                    //第二个按钮Button 点击
                    alertDialog?.dismiss()
                    alohaAlertDialogLayout = null
                    secondButton?.invoke()
                }
                findViewById<TextView>(R.id.alertIgnoreButton)?.onSingleClick {
                    //忽略按钮TextView 点击
                    alertDialog?.dismiss()
                    alohaAlertDialogLayout = null
                    ignoreClick?.invoke()
                }
            }
            //Set View
            builder.setView(alohaAlertDialogLayout)
            // The local copy lets the detach listener check identity. Example: a button on dialog
            // A opens dialog B from its callback before A's window detaches; when A detaches,
            // alertDialog already points to B, so the check below fails and B is kept.
            alertDialog = builder.create()
            val dialog = alertDialog
            // Clears the shared references when the window closes by any route, including a
            // dismiss from outside the three button handlers.
            alohaAlertDialogLayout?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    // Each field is cleared only when it still refers to this dialog's own
                    // objects, so a newer dialog's state is never wiped.
                    if (alertDialog === dialog) alertDialog = null
                    if (alohaAlertDialogLayout === v) alohaAlertDialogLayout = null
                }
            })
            //Set Background
            alertDialog?.window?.setBackgroundDrawableResource(R.drawable.shape_white_bg_thirty_corners)
            //Show
            alertDialog?.show()

            //Set Not Cancelable
            alertDialog?.setCancelable(false)
            //Set Layout Width
            alertDialog?.window?.attributes?.apply {
                // Width is fixed at 300 dp converted to pixels. It is written after show(), and
                // the reassignment on the next line pushes the changed attributes back into the
                // window.
                width = context.dpToPx(300)
                alertDialog?.window?.attributes = this
            }
        }

        /**
         * @description 打开权限申请的对话框
         * 调用这个方法的前提条件：用户 未 授权 [firstPermission] [secondPermission]
         * 如果你不需要 [secondPermission] 可不传
         * [firstPermission] [secondPermission] 应在 [mustPermission] 中
         * */
        fun openPermissionRequestDialog(
            activity: Activity,
            //what permission? eg . video？
            requestContent: Int,
            //real tool request permission
            easyPermissionsUtils: EasyPermissionsUtils,
            //user permission second time request with param -> isReply
            firstPermission: String,
            secondPermission: String? = null,
            mustPermission: Array<String>,
            isReply: Boolean = false,
            //Set[ViewModel]/LifeCycle makes permissionSucceed inviting successfully
            permissionSucceed: (() -> Unit)? = null,
            //Set[ViewModel]/LifeCycle makes ignoreClick inviting successfully
            ignoreClick: (() -> Unit)? = null
        ) {
            //您尚未允许平台使用我们的服务
            if (!EasyPermissions.hasPermissions(activity, firstPermission) ||
                (secondPermission != null && !EasyPermissions.hasPermissions(activity, secondPermission))) {
                // The dialog is built only when at least one requested permission is missing; a
                // null secondPermission is never checked. Both the first and second buttons run
                // the same request. Ignore runs the caller's ignoreClick after the dismiss.
                alertDialogBindClick(activity, {
                    requestPermission(
                        activity, requestContent, easyPermissionsUtils, firstPermission, secondPermission, mustPermission, isReply, permissionSucceed, ignoreClick
                    )
                }, {
                    requestPermission(
                        activity, requestContent, easyPermissionsUtils, firstPermission, secondPermission, mustPermission, isReply, permissionSucceed, ignoreClick
                    )
                }, ignoreClick)
            }else{
                // When every permission is already granted, nothing is shown and permissionSucceed
                // is not called, so the caller must handle that case itself.
                return
            }
            // The text is set after the dialog is already showing, because alertDialogBindClick
            // both creates the layout and shows it.
            alohaAlertDialogLayout?.setAlertText(
                title = activity.getString(R.string.authorize_aloha_permission),
                tooltips = activity.getString(requestContent),
                first = null,
                second = null,
                //跳过
                ignore = activity.getString(R.string.skip)
            )
            alohaAlertDialogLayout?.configButtonState(
                //user permission,if must be need
                firstPermission = firstPermission,
                secondPermission = secondPermission,
                isReply = isReply
            )
        }

        /**
         * @description 打开权限申请的对话框
         * 调用这个方法的前提条件：只允许单独调用此方法 通知用户 去Setting授权/申请，该过程未经过 EasyPermission#requestPermission() 动作
         * 如果你不需要 [secondPermission] 可不传
         * */
        fun openPermissionRequestDialog(
            activity: Activity,
            //what permission? eg . video？
            requestContent: Int,
            firstPermission: String,
            secondPermission: String? = null
        ) {
            // Only the first button does anything beyond closing: it opens the app settings. The
            // second and ignore handlers get null, so they just dismiss the dialog and clear the
            // layout.
            alertDialogBindClick(activity, {
                activity.openAppSettings()
            }, null, null)
            alohaAlertDialogLayout?.setAlertText(
                title = activity.getString(R.string.authorize_aloha_permission),
                tooltips = activity.getString(requestContent),
                first = null,
                second = null,
                //跳过
                ignore = activity.getString(R.string.skip)
            )
            // isReply is always false here, since this dialog does not come after an in-app
            // permission request.
            alohaAlertDialogLayout?.configButtonState(
                //user permission,if must be need
                firstPermission = firstPermission,
                secondPermission = secondPermission,
                isReply = false
            )
        }

        /**
         * @description 申请权限
         * */
        private fun requestPermission(
            activity: Activity,
            requestContent: Int,
            easyPermissionsUtils: EasyPermissionsUtils,
            firstPermission: String,
            secondPermission: String? = null,
            mustPermission: Array<String>,
            isReply: Boolean = false,
            permissionSucceed: (() -> Unit)? = null,
            ignoreClick: (() -> Unit)? = null
        ) {
            // On a repeat round (isReply true), a false rationale for either permission sends the
            // user to settings instead of the system prompt. Trace: the first call has isReply
            // false, so the permissions are requested. A denial reopens the dialog with isReply
            // true. On the next click, if shouldShowRequestPermissionRationale is false for
            // firstPermission, openAppSettings runs.
            if (isReply && (
                        !ActivityCompat.shouldShowRequestPermissionRationale(activity, firstPermission) || (
                                secondPermission != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, secondPermission)
                                )
                        )
            ){
                activity.openAppSettings()
            }else{
                // The same mustPermission array goes into both array parameters, and the listener
                // decides what happens after the result.
                easyPermissionsUtils.requestPermissions(activity,
                    mustPermission,
                    mustPermission,
                    object : PermissionsRequestListener {
                        // permissionSucceed is called only through this listener, so a grant made
                        // in the settings screen does not reach it from here.
                        override fun mustPermissionsGranted() {
                            permissionSucceed?.invoke()
                        }

                        override fun cancelGrantCallBack() {
                            // A denial reopens the same dialog with isReply = true. Both
                            // callbacks are carried into the reopened dialog.
                            openPermissionRequestDialog(
                                activity,
                                requestContent,
                                easyPermissionsUtils,
                                firstPermission,
                                secondPermission,
                                mustPermission,
                                true,
                                permissionSucceed,
                                ignoreClick
                            )
                        }

                    },
                    false)
            }
        }

        /**
         * @description 比较特殊的一次电话状态权限的授权。
         * 如果拒绝权限超过一次，App无法再过多打扰用户，便直接跳转设置，由用户在设置页开启权限
         * */
        private fun requestPermission(activity: Activity, fragment: Fragment?, easyPermissionsUtils: EasyPermissionsUtils, mustPermission: Array<String>, permissionSucceed: (() -> Unit)? = null) {
            // A null stored value counts as false, so an unset flag goes straight to the settings
            // branch.
            val phoneStatePermissionGuide = LocalStoreSettings.privacyPhoneStatePermissionGuide.value == true
            if (phoneStatePermissionGuide) {
                // The flag is cleared before the request is made, so the system prompt is tried at
                // most once per time the flag is set. Every later call, including those after a
                // denial, reaches openAppSettings.
                LocalStoreSettings.privacyPhoneStatePermissionGuide.value = false
                // With no fragment, the request goes through the Activity overload; otherwise it
                // goes through the Fragment overload. The listeners of the two branches are the
                // same.
                if (fragment == null) {
                    easyPermissionsUtils.requestPermissions(activity, mustPermission, mustPermission, object : PermissionsRequestListener {
                        override fun mustPermissionsGranted() {
                            permissionSucceed?.invoke()
                        }

                        override fun cancelGrantCallBack() {
                            // A denial reopens the phone-state dialog. The guard in
                            // openPhoneStatePermissionDialog lets it through, because the button
                            // handler cleared alohaAlertDialogLayout before this request started.
                            openPhoneStatePermissionDialog(fragment, activity, easyPermissionsUtils, permissionSucceed)
                        }
                    },
                        false)
                }else{
                    easyPermissionsUtils.requestPermissions(fragment, mustPermission, mustPermission, object : PermissionsRequestListener {
                        override fun mustPermissionsGranted() {
                            permissionSucceed?.invoke()
                        }

                        override fun cancelGrantCallBack() {
                            openPhoneStatePermissionDialog(fragment, activity, easyPermissionsUtils, permissionSucceed)
                        }
                    },
                        false)
                }
            } else {
                // Reached once the one-time flag has been used up or was never set.
                activity.openAppSettings()
            }
        }

        //比较特殊的一次电话状态权限的授权。
        fun openPhoneStatePermissionDialog(fragment: Fragment?, activity: Activity, easyPermissionsUtils: EasyPermissionsUtils, permissionSucceed: (() -> Unit)? = null) {
            //还存在某个弹窗的时候，不去打开新的，不覆盖现在的
            if (alohaAlertDialogLayout != null) return
            // hasPermissions is false if any of these three is missing, so one missing permission
            // is enough to show the dialog.
            val mustPermission = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // When all three are already held, no dialog is shown and permissionSucceed is not
            // called.
            if (!easyPermissionsUtils.hasPermissions(activity, mustPermission)) {
                // The first button starts the one-time request. There is no second action. The
                // ignore button, shown with the quit text, finishes the Activity.
                alertDialogBindClick(activity, {
                    requestPermission(activity, fragment, easyPermissionsUtils, mustPermission, permissionSucceed)
                }, null, {
                    activity.finish()
                })
                alohaAlertDialogLayout?.setAlertText(
                    title = activity.getString(R.string.unable_start_app),
                    tooltips = activity.getString(R.string.unable_start_app_phone_permission),
                    //允许访问
                    first = activity.getString(R.string.allow_access),
                    second = null,
                    //退出
                    ignore = activity.getString(R.string.quit)
                )
            }

        }

        /**
         * @description 弹框 提示 隐私说明
         * [firstButton] 点击了按钮
         * [ignoreClick] 点击了文字
         * */
        fun openPrivacyPermissionDialog(context: Context, firstButton: () -> Unit, ignoreClick: () -> Unit) {
            // The second button gets null, so only the agree and disagree paths run caller code.
            alertDialogBindClick(context, firstButton, null, ignoreClick)
            alohaAlertDialogLayout?.setAlertText(
                //使用前必读:
                title = context.getString(R.string.use_tips),
                tooltips = null,
                //同意并前往
                first = context.getString(R.string.read_and_agree),
                second = null,
                //不同意
                ignore = context.getString(R.string.user_disagree)
            )
            // The span strings and the ClickableSpan objects are listed in the same order: privacy
            // policy first, user agreement second.
            alohaAlertDialogLayout?.setContentSpannableString(
                SpannableUtil.builderPartClickableStr(
                    content = context.getString(R.string.user_permission_agreement_content),
                    spans = mutableListOf(context.getString(R.string.privacy_policy), context.getString(R.string.user_agreement)),
                    foreColor = 0xFF404040.toInt(),
                    backColor = Color.WHITE,
                    bold = false,
                    clickableSpan = mutableListOf(object : ClickableSpan() {
                        // The click opens the document through UrlRouter with the same context
                        // that built the dialog; the dialog itself stays open.
                        override fun onClick(widget: View) {
                            //隐私政策
                            val url = "https://app.example/doc/privacy/201908"
                            UrlRouter.openUrl(context, url)
                        }
                    }, object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            //用户协议
                            val url = "https://app.example/doc/tos/201908"
                            UrlRouter.openUrl(context, url)
                        }
                    })
                )
            )
        }

        /**
         * @description 弹框 确定不同意前提供途径
         * */
        fun openDisagreePrivacyPermissionDialog(context: Context, firstButton: () -> Unit, secondButton: () -> Unit, ignoreClick: () -> Unit) {
            // All three callbacks run only after the dialog has been dismissed and the layout
            // cleared, so any of them can open the next dialog straight away, for example the
            // privacy dialog again.
            alertDialogBindClick(context, firstButton, secondButton, ignoreClick)
            alohaAlertDialogLayout?.setAlertText(
                //不同意使用条款和隐私政策
                title = context.getString(R.string.disagree_use_tips),
                //不同意使用条款和隐私政策将被退出应用
                tooltips = context.getString(R.string.disagree_use_tips_content),
                //我确定不同意，并退出应用
                first = context.getString(R.string.disagree_and_exit),
                //同意 使用条款且阅读隐私政策
                second = context.getString(R.string.agree_terms),
                //返回再看看
                ignore = context.getString(R.string.back_show)
            )
        }
    }
}
