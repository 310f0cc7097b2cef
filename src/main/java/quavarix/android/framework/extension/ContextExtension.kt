/*
 * Gathers Context helpers for dp and sp conversion, screen and system bar sizes, the soft
 * keyboard, network state, the clipboard, settings screens and the store channel. Most helpers
 * come as an extension on a nullable Context plus a top-level function taking the Context, with
 * @JvmName giving each a distinct JVM name. The many aliases forward to one implementation per
 * task, so changing that implementation changes every alias. The nullable-receiver helpers return
 * 0 or DISCONNECT, or do nothing, for a null Context instead of throwing.
 */
package quavarix.android.framework.extension

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

/*-------------------------------------------------------------------------*
 * dp / sp to pixels; a null context gives 0 (the extensions take a null receiver too)
 *-------------------------------------------------------------------------*/

fun Context?.dpToPx(dip: Number): Int = if (this == null) 0 else (dip.toFloat() * resources.displayMetrics.density + 0.5f).toInt()

@JvmName("dpToPxOf")
fun dpToPx(context: Context?, dp: Number): Int = context.dpToPx(dp)

/**
 * An Int-only alias of dpToPx: with density 2.75, dp(10) is (27.5 + 0.5).toInt() = 28, because
 * adding 0.5 before truncating rounds to the nearest pixel.
 */
fun Context?.dp(value: Int): Int = dpToPx(value)

@JvmName("dpOf")
fun dp(context: Context?, value: Int): Int = dpToPx(context, value)

fun Context?.dp2px(value: Int): Int = dpToPx(value)

@JvmName("dp2pxOf")
fun dp2px(context: Context?, value: Int): Int = dpToPx(context, value)

fun Context?.dipToPx(dip: Int): Int = dpToPx(dip)

fun dpToPxInt(context: Context?, dp: Int): Int = dpToPx(context, dp)

/**
 * It uses scaledDensity, which is density times the user's font scale: with density 2 and font
 * scale 1.15, sp(14) is (32.2 + 0.5).toInt() = 32.
 */
fun Context?.sp(value: Int): Int = if (this == null) 0 else (value * resources.displayMetrics.scaledDensity + 0.5f).toInt()

fun Context?.sp2px(value: Int): Int = sp(value)

@JvmName("sp2pxOf")
fun sp2px(context: Context?, value: Int): Int = context.sp(value)

fun spToPx(context: Context?, value: Int): Int = sp2px(context, value)

/**
 * Scales a size given for a 360 wide design to this screen: dimen(n) == n on a 360 px wide screen.
 */
fun dimen(context: Context?, value: Int): Int = value * screenWidth(context) / 360

/*-------------------------------------------------------------------------*
 * screen sizes in pixels; a null context gives 0
 *-------------------------------------------------------------------------*/

fun Context?.screenWidth(): Int = this?.resources?.displayMetrics?.widthPixels ?: 0

@JvmName("screenWidthOf")
fun screenWidth(context: Context?): Int = context.screenWidth()

val Context.screenWidth: Int
    @JvmName("screenWidthValue") get() = screenWidth()

fun Context?.screenHeight(): Int = this?.resources?.displayMetrics?.heightPixels ?: 0

@JvmName("screenHeightOf")
fun screenHeight(context: Context?): Int = context.screenHeight()

val Context.screenHeight: Int
    @JvmName("screenHeightValue") get() = screenHeight()

fun Context?.getScreenWidth(): Int = screenWidth()

@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context?): Int = screenWidth(context)

fun Context?.getScreenHeight(): Int = screenHeight()

@JvmName("getScreenHeightOf")
fun getScreenHeight(context: Context?): Int = screenHeight(context)

fun screenWidthPx(context: Context?): Int = screenWidth(context)

fun screenHeightPx(context: Context?): Int = screenHeight(context)

fun getDisplayHeight(context: Context?): Int = screenHeight(context)

fun getLongSide(context: Context?): Int = Size.getLongSide(context)

/**
 * Height of the system bars outside the app window: the real display height less the window's.
 */
fun Context?.realSize(): Int {
    // A null context, or one without a WindowManager, yields 0.
    val windowManager = this?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return 0
    val realMetrics = DisplayMetrics()
    // getRealMetrics counts the whole display, while displayMetrics can leave out system
    // decorations: for example, 2400 real minus 2256 gives 144.
    windowManager.defaultDisplay.getRealMetrics(realMetrics)
    return realMetrics.heightPixels - screenHeight()
}

private fun Context?.systemDimen(name: String): Int {
    val resources = this?.resources ?: return 0
    // getIdentifier returns 0 when the framework has no dimen of that name, which is why the id >
    // 0 check comes before reading the size.
    val id = resources.getIdentifier(name, "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

fun Context?.getStatusBarHeight(): Int = systemDimen("status_bar_height")

@JvmName("getStatusBarHeightOf")
fun getStatusBarHeight(context: Context?): Int = context.getStatusBarHeight()

fun Context?.statusBarHeight(): Int = getStatusBarHeight()

@JvmName("statusBarHeightOf")
fun statusBarHeight(context: Context?): Int = getStatusBarHeight(context)

val Context.statusBarHeight: Int
    @JvmName("statusBarHeightValue") get() = getStatusBarHeight()

fun Context?.navigationBarHeight(): Int = systemDimen("navigation_bar_height")

@JvmName("navigationBarHeightOf")
fun navigationBarHeight(context: Context?): Int = context.navigationBarHeight()

fun getNavigationBarHeight(context: Context?): Int = navigationBarHeight(context)

/**
 * The visible frame must shrink by more than this for the soft keyboard to count as shown.
 */
fun keyboardHeightThreshold(context: Context?): Int = screenHeight(context) / 5

/**
 * A null context gives null without looking up any resource.
 */
fun getDrawableCompat(context: Context?, drawableRes: Int): Drawable? =
    context?.let { ContextCompat.getDrawable(it, drawableRes) }

/*-------------------------------------------------------------------------*
 * soft keyboard
 *-------------------------------------------------------------------------*/

private val Context.inputMethodManager: InputMethodManager?
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

/**
 * Hides the keyboard of the given view, or of the focused view of this activity when none is given.
 */
fun Context?.hideKeyboard(view: View? = null) {
    // Without a view, only an Activity can supply one through currentFocus, so a plain Context or
    // no focused view returns without hiding anything.
    val target = view ?: (this as? android.app.Activity)?.currentFocus ?: return
    // The keyboard is hidden by window token, so any view attached to the window serves, not only
    // the focused one.
    this?.inputMethodManager?.hideSoftInputFromWindow(target.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(context: Context?, view: View? = null) {
    context.hideKeyboard(view)
}

fun Context?.showKeyboard(view: View?) {
    view ?: return
    // Focus is requested first so the input method has a focused view to attach to when
    // showSoftInput runs.
    view.requestFocus()
    // SHOW_IMPLICIT marks the request as not coming directly from the user.
    this?.inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("showKeyboardOf")
fun showKeyboard(context: Context?, view: View?) {
    context.showKeyboard(view)
}

fun Context?.hideSoftKeyboard(view: View? = null) = hideKeyboard(view)

fun Context?.showSoftKeyboard(view: View?) = showKeyboard(view)

fun Context?.hideSoftInput(view: View?) = hideKeyboard(view)

fun Context?.showSoftInput(view: View?) = showKeyboard(view)

/*-------------------------------------------------------------------------*
 * network
 *-------------------------------------------------------------------------*/

/**
 * DISCONNECT when no network is connected, NONE for a connected type other than WiFi and mobile.
 */
@Suppress("DEPRECATION")
fun Context?.getNetworkState(): NetworkStateConstants {
    val manager = this?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    // activeNetworkInfo is null when there is no default network, and that case falls into
    // DISCONNECT below.
    val info = manager?.activeNetworkInfo
    return when {
        // isConnected is checked as well, since a network can be known while still connecting.
        info == null || !info.isConnected -> NetworkStateConstants.DISCONNECT
        info.type == ConnectivityManager.TYPE_WIFI -> NetworkStateConstants.WIFI
        info.type == ConnectivityManager.TYPE_MOBILE -> NetworkStateConstants.MOBILE
        else -> NetworkStateConstants.NONE
    }
}

@JvmName("getNetworkStateOf")
fun getNetworkState(context: Context?): NetworkStateConstants = context.getNetworkState()

fun Context?.networkState(): NetworkStateConstants = getNetworkState()

fun getNetworkType(context: Context?): NetworkStateConstants = getNetworkState(context)

/**
 * WIFI, MOBILE and NONE all count as connected.
 */
fun Context?.isNetworkConnected(): Boolean = getNetworkState() != NetworkStateConstants.DISCONNECT

/*-------------------------------------------------------------------------*
 * clipboard, settings, channel
 *-------------------------------------------------------------------------*/

private val Context.clipboardManager: ClipboardManager?
    get() = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

fun Context.copyToClipboard(text: String?) {
    // Replaces whatever clip was there, with a null label.
    clipboardManager?.setPrimaryClip(ClipData.newPlainText(null, text))
}

/**
 * Clears by putting an empty plain-text clip in place rather than removing the clip.
 */
fun Context.clearClipboard() = copyToClipboard("")

/**
 * The first item's text, or "" when the clipboard holds none.
 */
fun Context.getClipboardText(): String =
    clipboardManager?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(this)?.toString() ?: ""

fun Context.openAppSettings() {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and the package uri
    // opens this app's own details page.
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

@JvmName("openAppSettingsOf")
fun openAppSettings(context: Context?) {
    // A null context does nothing.
    context?.openAppSettings()
}

fun Context.openLocationSettings() {
    // Adds the same new-task flag so that callers holding only an application context can open the
    // screen.
    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * The store channel from the manifest meta-data ANDROID_STORE, null when it is not set.
 */
fun Context.getChannel(): String? =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.getString("ANDROID_STORE")
