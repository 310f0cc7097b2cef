/*
 * Wraps EasyPermissions to request runtime permissions from an Activity or Fragment and report the
 * outcome to a PermissionsRequestListener. Each request call stores the permission lists,
 * listener, alert flag and a weak context in fields that the later callbacks read. If every
 * permission is already held, the listener fires at once. Otherwise EasyPermissions shows a
 * rationale, and once the host forwards onRequestPermissionsResult here, results reach
 * onPermissionsGranted or onPermissionsDenied. Denying a required permission can open a settings
 * dialog whose buttons both end in cancelGrantCallBack.
 */
package com.brimetia.live.liveshow.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.brimetia.live.liveshow.R
import java.lang.ref.WeakReference
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import quavarix.android.framework.extension.AlertDialogExtension
import quavarix.android.framework.extension.createAndShow
import quavarix.android.framework.extension.openAppSettings

class EasyPermissionsUtils : EasyPermissions.PermissionCallbacks {
    /**
     * Held weakly so the helper does not keep the host alive; dialog and string lookups are
     * skipped once it has been collected.
     */
    private var mContext: WeakReference<Context>? = null
    private var permissions = emptyArray<String>()
    private var permissionsRequestListener: PermissionsRequestListener? = null
    /**
     * Subset of the requested permissions that decides whether mustPermissionsGranted fires or the
     * settings dialog is shown.
     */
    private var mustPermissions = emptyArray<String>()
    /**
     * When false, any denial goes straight to cancelGrantCallBack with no dialog.
     */
    private var needAlert = true

    fun requestPermissions(activity: Activity?, permissions: Array<String>, mustPermissions: Array<String>,
                           listener: PermissionsRequestListener,
                           needAlert:Boolean = true) {
        // A null host returns before any state is stored, and no listener callback fires.
        if (activity == null) return
        this.needAlert = needAlert
        this.permissions = permissions
        this.mustPermissions = mustPermissions
        permissionsRequestListener = listener
        this.mContext = WeakReference(activity)

        // Checks all requested permissions, not only the must ones, before skipping the system
        // request.
        if (hasPermissions(activity, permissions)) {
            permissionsRequestListener?.mustPermissionsGranted()
        } else {
            // Request code 0 is used every time, and the rationale is the title string, a blank
            // line, then the content string formatted with the joined permission names.
            EasyPermissions.requestPermissions(
                    PermissionRequest.Builder(activity, 0, *permissions)
                            .setRationale("${activity.getString(R.string.permission_request_title)}\n\n" + activity.getString(R.string.permission_request_content, getPermissionString()))
                            .setTheme(R.style.EasyPermissionsDialog)
                            .build())
        }
    }


    fun requestPermissions(fragment: Fragment?, permissions: Array<String>, mustPermissions: Array<String>,
                           listener: PermissionsRequestListener,
                           needAlert:Boolean = true) {
        if (fragment == null) return
        this.permissions = permissions
        this.needAlert = needAlert
        this.mustPermissions = mustPermissions
        permissionsRequestListener = listener
        // If the fragment has no context, mContext keeps whatever an earlier request stored.
        fragment.context?.let {
            this.mContext = WeakReference(it)
        }


        // A null context makes hasPermissions return false, so the system request is still made.
        if (hasPermissions(fragment.context, permissions)) {
            permissionsRequestListener?.mustPermissionsGranted()
        } else {
            EasyPermissions.requestPermissions(
                    PermissionRequest.Builder(fragment, 0, *permissions)
                            .setRationale("${fragment.context?.getString(R.string.permission_request_title)}\n\n" + fragment.context?.getString(R.string.permission_request_content, getPermissionString()))
                            .setTheme(R.style.EasyPermissionsDialog)
                            .build())
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // perms is the granted batch. With must [CAMERA] and granted [CAMERA, RECORD_AUDIO], the
        // listener fires. An empty must list makes containsAll true, so it fires on any grant.
        if (perms.containsAll(mustPermissions.toList())) {
            permissionsRequestListener?.mustPermissionsGranted()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (needAlert) {
            // Counts the must permissions among the denied ones. If only optional permissions were
            // denied, no dialog is shown and no callback fires.
            var mustPermitCount = 0
            mustPermissions.forEach {
                if (perms.contains(it)) {
                    mustPermitCount++
                }
            }
            if (mustPermitCount > 0) {
                showAlertPrompt()
            }
        }else{
            permissionsRequestListener?.cancelGrantCallBack()
        }
    }

    private fun showAlertPrompt() {
        // Shows nothing if the context is gone, and then no callback fires.
        mContext?.get()?.let {
            AlertDialogExtension.instance.createBuilder(it)
                    .setTitle(it.getString(R.string.permission_request_title))
                    .setMessage(
                            it.getString(R.string.permission_request_content, getPermissionString())
                                    + "\n" + it.getString(R.string.set_permission)
                    )
                    .setPositiveButton(R.string.go_to_set) { _, _ ->
                        openAppSettings(it)
                        // The listener is told the grant was cancelled right after settings opens;
                        // the outcome is not re-checked here.
                        permissionsRequestListener?.cancelGrantCallBack()
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        permissionsRequestListener?.cancelGrantCallBack()
                    }
                    .setCancelable(false)
                    .createAndShow()
        }
    }

    /**
     * A null context counts as not granted.
     */
    fun hasPermissions(context: Context?, permissions: Array<String>): Boolean {
        context?.let {
            return EasyPermissions.hasPermissions(it, *permissions)
        } ?: return false
    }

    /**
     * Re-checks only the must permissions against the stored weak context, so it returns false
     * once that context is collected.
     */
    fun hashMustPermissions(): Boolean {
        return hasPermissions(mContext?.get(), mustPermissions)
    }

    // Joins the readable names of the requested permissions with "、", skipping duplicates
    private fun getPermissionString(): String {
        val buffer = StringBuffer()
        permissions.forEach { permission ->
            val s = when (permission) {
                Manifest.permission.CAMERA -> mContext?.get()?.getString(R.string.camera)
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION -> mContext?.get()?.getString(R.string.location_str)
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> mContext?.get()?.getString(R.string.storage)
                Manifest.permission.READ_PHONE_STATE -> mContext?.get()?.getString(R.string.phone)
                Manifest.permission.RECORD_AUDIO -> mContext?.get()?.getString(R.string.microphone)
                else -> ""
            } + "、"
            if (!buffer.contains(s)) {
                buffer.append(s)
            }
        }
        // Drops the trailing separator. For CAMERA, RECORD_AUDIO the buffer holds
        // "camera-name、mic-name、" and the result ends at "mic-name".
        return buffer.toString().substring(0, buffer.length - 1)
    }


    /**
     * The host must forward its result here, because EasyPermissions dispatches back to this
     * instance as the callbacks receiver.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    companion object {

        /**
         * Maps one permission to its readable name without a separator; unmapped permissions give
         * "".
         */
        fun getPermissionString(context: Context, permission: String): String {
            return when (permission) {
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION -> context.getString(R.string.location_str)
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> context.getString(R.string.storage)
                Manifest.permission.READ_PHONE_STATE -> context.getString(R.string.phone)
                Manifest.permission.CAMERA -> context.getString(R.string.camera)
                Manifest.permission.RECORD_AUDIO -> context.getString(R.string.microphone)
                else -> ""
            }
        }
    }
}
