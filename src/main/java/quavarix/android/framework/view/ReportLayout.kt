/*
 * Builds a white, vertical list of tappable report reasons for a dialog and sends the chosen
 * reason to one of three report calls. Only the third constructor stores the dialog and the target
 * ids and adds rows; the two attribute constructors add no rows and set no target. Each map entry
 * gives a row label (its first value) and the reason code sent to the server (its first key). A
 * tap picks the target in a fixed order: live show, then user, then content type with id.
 */
package quavarix.android.framework.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers

import quavarix.android.framework.R
import quavarix.android.framework.data.feed.ContentReportType
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.extension.handleByContext
import quavarix.android.framework.extension.onSingleClick
import quavarix.android.framework.logger.ToastUtils
import quavarix.android.framework.logger.actions.LiveLogAction
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultErrorHandler

class ReportLayout : LinearLayout {
    /**
     * Only the click handlers use this, so it is first resolved on the first tap.
     */
    private val networkStore by lazy { RemoteStorage.instance }

    private var dialog: AppDialog? = null
    private var recommendId: String? = null
    private var liveShowId: String? = null
    private var userId: String? = null

    private var type: ContentReportType? = null
    private var reportId: String? = null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, reportTypes: List<Map<String, String>>, dialog: AppDialog, liveShowId: String?, userId: String? = null, recommendId: String? = null, type: ContentReportType? = null, id: String? = null) : super(context) {
        this.dialog = dialog
        this.liveShowId = liveShowId
        this.recommendId = recommendId
        this.userId = userId
        this.type = type
        this.reportId = id
        addReportItems(reportTypes)
    }

    private fun addReportItems(reportTypes: List<Map<String, String>>) {

        layoutParams = ViewGroup.LayoutParams(context.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundColor(Color.WHITE)
        orientation = VERTICAL

        // An empty list adds nothing, and last() is never reached, so it cannot throw.
        reportTypes.forEach {
            addView(createReportItem(it))

            // The check compares entries by equality, so an entry equal to the last one gets no
            // divider after it. For example, [A, B, A] gives A, B, a divider, then A.
            if (reportTypes.last() != it) {
                addView(createDivider())
            }
        }
    }

    private fun createReportItem(reportType: Map<String, String>): View {
        return TextView(context).apply {
            // create a textView item with the item name has added to it
            layoutParams = LinearLayout.LayoutParams(context.dpToPx(200), context.dpToPx(50))
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            text = reportType.values.first()
            onSingleClick {
                // Copying the mutable properties into local vals lets the null checks below
                // smart-cast them.
                val liveShowId = liveShowId
                val userId = userId
                val type = type
                val reportId = reportId
                when {
                    // A live show id wins even when a user id or content target is also set.
                    liveShowId != null -> {

                        networkStore.commonService.liveReport(liveShowId, reportType.keys.first())
                                .map(ResultDataHandler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // Only the live-show branch logs, and it passes recommendId
                                    // along.
                                    LiveLogAction.instance.logReportSuccess(liveShowId, reportType.keys.first(), recommendId)
                                    ToastUtils.showSuccess(R.string.report_success)
                                }, {
                                    ResultErrorHandler.handle(it)
                                })
                        // The dialog is hidden right after subscribing, before any response
                        // arrives, so failures surface only through the error handler.
                        dialog?.hide()
                    }
                    userId != null -> {
                        // In this branch liveShowId is always null, because a non-null value would
                        // have taken the first branch.
                        networkStore.commonService.userReport(userId, liveShowId, reportType.keys.first())
                                .map(ResultDataHandler())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    ToastUtils.showSuccess(R.string.report_success)
                                }, {
                                    ResultErrorHandler.handle(it)
                                })
                        dialog?.hide()
                    }
                    // If no target is set, the tap does nothing and the dialog stays open.
                    type != null && reportId != null -> {
                        networkStore.feedService.contentReport(type.value, reportType.keys.first(), reportId)
                                .handleByContext(context, {
                                    ToastUtils.showSuccess(R.string.report_success)
                                })
                        dialog?.hide()
                    }
                }
            }
        }
    }

    /**
     * The divider is 1dp tall and as wide as a row, so rows 50dp tall are separated by thin
     * fixed-color lines.
     */
    private fun createDivider(): View {
        return View(context).apply {
            layoutParams = LinearLayout.LayoutParams(context.dpToPx(200), context.dpToPx(1))
            setBackgroundColor(0xffeeeeee.toInt())
        }
    }
}
