/*
 * Shows centred icon-and-text toasts either immediately on a live Activity or by posting a sticky
 * ToastMessageEvent on the default EventBus. The overloads that take a Context build the toast
 * themselves through showIconToast or showTextToast, and those two only act when isActivityAlive
 * is true. The overloads without a Context go through postMessageResId or postMessageText instead.
 * Both paths default to the error icon when no icon is given.
 */
package quavarix.android.framework.logger

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import org.greenrobot.eventbus.EventBus
import quavarix.android.framework.R
import quavarix.android.framework.event.ToastMessageEvent

object ToastUtils {

    /**
     * Returns without showing anything if context is null, is not an Activity, is a finishing
     * Activity, or contentResId is null. A null iconResId is not a reason to skip.
     */
    fun showIconToast(context: Context?, contentResId: Int?, iconResId: Int?, duration: Int = Toast.LENGTH_SHORT) {
        if (context == null || !isActivityAlive(context) || contentResId == null) {
            return
        }
        val toast = Toast(context)
        // Inflating with a null root means the layout's own root layout parameters are not
        // applied.
        val commonAlertLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_alert, null)
        val textView = commonAlertLayout.findViewById<TextView>(R.id.contentTextView)
        val imgAlert = commonAlertLayout.findViewById<ImageView>(R.id.alertIconImageView)
        // A null iconResId falls back to the white error icon, so a caller asking for no icon
        // still gets one.
        imgAlert.setImageResource(iconResId ?: R.mipmap.white_error_icon)
        textView.setText(contentResId)
        toast.setView(commonAlertLayout)
        // The toast is centred on screen with zero x and y offset.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.setDuration(duration)
        toast.show()
    }


    /**
     * Same flow as showIconToast but sets a literal string; a null text returns early rather than
     * showing an empty toast.
     */
    fun showTextToast(context: Context?, text: String?, iconResId: Int?, duration: Int = Toast.LENGTH_SHORT) {
        if (context == null || !isActivityAlive(context) || text == null) {
            return
        }
        val toast = Toast(context)
        val commonAlertLayout = LayoutInflater.from(context).inflate(R.layout.layout_common_alert, null)
        val textView = commonAlertLayout.findViewById<TextView>(R.id.contentTextView)
        val imgAlert = commonAlertLayout.findViewById<ImageView>(R.id.alertIconImageView)
        imgAlert.setImageResource(iconResId ?: R.mipmap.white_error_icon)
        textView.setText(text)
        toast.setView(commonAlertLayout)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.setDuration(duration)
        toast.show()
    }


    /**
     * Uses postSticky, so the default EventBus keeps the latest ToastMessageEvent and also
     * delivers it to subscribers that register after the post; a newer post of the same event
     * class replaces it.
     */
    private fun postMessageResId(contentResId: Int, iconResId: Int = R.mipmap.white_error_icon, duration: Int = Toast.LENGTH_SHORT) {
        EventBus.getDefault().postSticky(
                ToastMessageEvent(contentResId,
                        icon = iconResId,
                        duration = duration)
        )
    }


    /**
     * Text variant of postMessageResId; the string is passed by name as text, with the same sticky
     * delivery.
     */
    private fun postMessageText(contentText: String, iconResId: Int = R.mipmap.white_error_icon, duration: Int = Toast.LENGTH_SHORT) {
        EventBus.getDefault().postSticky(
                ToastMessageEvent(text = contentText,
                        icon = iconResId, duration = duration)
        )
    }


    /**
     * Needs no Context: it posts an event with the success icon rather than showing a toast here.
     */
    fun showSuccess(text: String) {
        postMessageText(text, R.mipmap.white_success_icon, Toast.LENGTH_SHORT)
    }


    fun showSuccess(contentResId: Int) {
        postMessageResId(contentResId, R.mipmap.white_success_icon, Toast.LENGTH_SHORT)
    }

    /**
     * Context overload that shows the toast at once, and only if isActivityAlive(context) is true.
     */
    fun showSuccess(context: Context?, contentResId: Int) {
        showIconToast(context, contentResId, R.mipmap.white_success_icon)
    }

    fun showError(context: Context?, contentResId: Int) {
        showIconToast(context, contentResId, R.mipmap.white_error_icon)
    }

    fun showError(contentResId: Int) {
        postMessageResId(contentResId, R.mipmap.white_error_icon, Toast.LENGTH_SHORT)
    }

    /**
     * A null string is dropped silently and nothing is posted.
     */
    fun showError(contentString: String?) {
        if (contentString != null) {
            postMessageText(contentString, R.mipmap.white_error_icon, Toast.LENGTH_SHORT)
        }
    }


    /**
     * True only for an Activity that is not finishing; for example an application context gives
     * false, so the Context overloads do nothing there.
     */
    fun isActivityAlive(context: Context?): Boolean = context is Activity && !context.isFinishing

}
