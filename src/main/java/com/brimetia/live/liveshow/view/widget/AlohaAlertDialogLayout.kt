package com.brimetia.live.liveshow.view.widget

import android.content.Context
import android.content.pm.PackageManager
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.permission.EasyPermissionsUtils
import quavarix.android.framework.extension.appInflate

/**
 * The body of the app's permission and privacy alerts: a title, a tip, up to two buttons and a
 * text button to skip. A null text hides its view.
 */
class AlohaAlertDialogLayout : LinearLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        orientation = VERTICAL
        appInflate(R.layout.layout_aloha_alert_dialog, true)
    }

    fun setAlertText(title: String?, tooltips: String?, first: String?, second: String?, ignore: String?) {
        showText(findViewById(R.id.alertTitleTextView), title)
        showText(findViewById(R.id.alertTooltipsTextView), tooltips)
        showText(findViewById<Button>(R.id.alertFirstButton), first)
        showText(findViewById<Button>(R.id.alertSecondButton), second)
        showText(findViewById(R.id.alertIgnoreButton), ignore)
    }

    private fun showText(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    /**
     * The tip with clickable parts; links only react with LinkMovementMethod.
     */
    fun setContentSpannableString(content: CharSequence?) {
        val tooltips = findViewById<TextView>(R.id.alertTooltipsTextView)
        showText(tooltips, content)
        tooltips.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * One button per permission asked for, named after it; a permission already granted leaves its
     * button disabled. On a repeated ask (isReply) the buttons lead to the settings.
     */
    fun configButtonState(firstPermission: String, secondPermission: String?, isReply: Boolean) {
        configButton(findViewById(R.id.alertFirstButton), firstPermission, isReply)
        val secondButton = findViewById<Button>(R.id.alertSecondButton)
        if (secondPermission == null) {
            secondButton.visibility = View.GONE
        } else {
            configButton(secondButton, secondPermission, isReply)
        }
    }

    private fun configButton(button: Button, permission: String, isReply: Boolean) {
        val name = EasyPermissionsUtils.getPermissionString(context, permission)
        val granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        button.visibility = View.VISIBLE
        button.text = if (isReply && !granted) context.getString(R.string.go_to_set) else context.getString(R.string.allow_access) + name
        button.isEnabled = !granted
        button.alpha = if (granted) 0.5f else 1f
    }
}
