/*
 * Decides whether a startup media item may be shown and picks one at random. The config is cached
 * from LocalStoreSettings.constantsResult or set through saveStartupConfig. Counters persisted in
 * LocalStoreSettings track the launch interval and, per media id, how often that item was shown
 * today. On each launch check, checkAndPlusIntervalTimeCounter resets the per-id counts on a new
 * calendar day, advances the interval counter, then reports whether showing is allowed.
 * getStartupMediaConfig() picks an item still under its threshold, and customStartupMediaConfig
 * then counts one display for it.
 */
package com.brimetia.live.liveshow.ui.startup.helper

import com.brimetia.live.liveshow.ui.startup.model.StartupAdHelperModel
import org.apache.commons.lang3.RandomUtils
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import quavarix.android.framework.data.common.model.ConstantsResult
import quavarix.android.framework.data.common.model.StartupMediaConfigModel
import quavarix.android.framework.data.common.model.StartupMediaModel
import quavarix.android.framework.storage.LocalStoreSettings

object StartupMediaHelper {

    /**
     * Loaded lazily. While the stored config is absent, it stays null and each access reads
     * storage again.
     */
    private var startupMedia: StartupMediaModel? = null

    private var intervalTimeCounter = 0

    private fun getStartupMedia(): StartupMediaModel? {
        if (startupMedia == null) {
            startupMedia = LocalStoreSettings.constantsResult.get()?.startupMedia
        }
        return startupMedia
    }

    private fun getIntervalTimeCounter(): Int {
        return getStartupMedia()?.intervalTimes ?: 0
    }

    public fun saveStartupConfig(startupMedia: StartupMediaModel?) {
        this.startupMedia = startupMedia
        intervalTimeCounter = startupMedia?.intervalTimes ?: 0
    }

    private fun plusIntervalTimeCounter() {
        // Cycles the stored counter from 0 to intervalTimes. With intervalTimes 2 it goes 1, 2, 0,
        // 1, 2, so equality holds on every third check. With 0 it always stays 0, so every check
        // passes.
        val counter = getIntervalTimes().plus(1)
        LocalStoreSettings.startupConfigIntervalTimes.set(when {
            counter > getIntervalTimeCounter() -> 0
            else -> counter
        })
    }

    private fun getIntervalTimes(): Int {
        return LocalStoreSettings.startupConfigIntervalTimes.get() ?: 0
    }

    private fun checkAllDisplayThresholdCounter(): Boolean {
        return getStartupMedia()?.list?.any {
            canDisplay(it.id)
        } ?: false
    }

    private fun canShowStartupMedia(): Boolean {
        return when {
            // Showing needs a non-empty list, the interval counter exactly at intervalTimes, and
            // at least one item below its daily threshold.
            getStartupMedia() != null
                    && getStartupMedia()?.list != null
                    && getStartupMedia()?.list?.isNotEmpty() == true
                    && getIntervalTimes() == getIntervalTimeCounter()
                    && checkAllDisplayThresholdCounter() -> true
            else -> false
        }
    }

    /**
     * 判断是否需要刷新缓存和展示状态
     */
    fun checkAndPlusIntervalTimeCounter(): Boolean {
        // The day-change reset happens before the increment, so the first check of a day already
        // sees zeroed display counts.
        if (canRefreshShowTimeCache()) {
            saveCheckTime()
            resetDisplayThresholdCounters()
        }
        plusIntervalTimeCounter()
        return canShowStartupMedia()
    }

    private fun canDisplay(id: String?): Boolean {
        // An id that is null or missing from the list gets threshold 0, so it is never
        // displayable.
        return getDisplayThresholdCounter(id) < getDisplayThresholdFromCache(id)
    }

    /**
     * 找到配置但未设置阀值时按 10000 计
     */
    private fun getDisplayThresholdFromCache(id: String?): Int {
        // A null id, or an id not found in the cached list, yields 0.
        return when (id) {
            null -> 0
            else -> getStartupMedia()?.list?.find { it.id == id }?.let { it.displayThreshold ?: 10000 } ?: 0
        }
    }

    private fun getDisplayThresholdCounter(id: String?): Int {
        return when (id) {
            null -> 0
            else -> LocalStoreSettings.getStartupDisplayThreshold(id).get() ?: 0
        }
    }

    private fun plusDisplayThresholdCounter(id: String?): Boolean {
        return if (id != null) {
            val counter = getDisplayThresholdCounter(id) + 1
            // A count that would pass the threshold is not stored, and false is returned. For
            // example, with threshold 3 and count 3, the result is false and the count stays 3.
            if (counter > getDisplayThresholdFromCache(id)) {
                false
            } else {
                LocalStoreSettings.getStartupDisplayThreshold(id).set(counter)
                true
            }
        } else false
    }

    private fun resetDisplayThresholdCounters() {
        getStartupMedia()?.list?.run {
            forEach {
                LocalStoreSettings.getStartupDisplayThreshold(it.id).set(0)
            }
        }
    }

    fun setStartupMediaPath(id: String?, path: String?) {
        if (id != null && path != null) {
            LocalStoreSettings.getStartupMediaPath(id).set(path)
        }
    }

    /**
     * 返回缓存的资源路径，没有缓存时返回空串
     */
    fun getStartupMediaConfig(id: String?): String? {
        // A null id returns null rather than an empty string.
        return if (id != null) {
            return LocalStoreSettings.getStartupMediaPath(id).get() ?: ""
        } else null
    }

    /**
     * 保存本次检测时间
     */
    private fun saveCheckTime() {
        LocalStoreSettings.startupConfigCheckTime.set(DateTimeUtils.currentTimeMillis())
    }

    private fun getLastCheckTime(): Long {
        return LocalStoreSettings.startupConfigCheckTime.get() ?: 0L
    }

    /**
     * 检测是否跨天了
     */
    private fun canRefreshShowTimeCache(): Boolean {
        // Joda's LocalDate uses the default time zone. With no saved time, the epoch date differs
        // from today, so the first call refreshes.
        return LocalDate(getLastCheckTime()) != LocalDate()
    }

    /**
     * Records one display for the chosen item. The result is false for a null config, a null model
     * or id, or an item already at its threshold.
     */
    fun customStartupMediaConfig(config: StartupAdHelperModel?): Boolean {
        if (config != null) {
            return plusDisplayThresholdCounter(config.startupMediaModel?.id)
        }
        return false
    }

    fun getStartupMediaConfig(): StartupAdHelperModel {
        // When showing is not allowed, the path is empty and the model is null.
        if (!canShowStartupMedia()) return StartupAdHelperModel("", null)
        // Candidates come from constantsResult rather than the cached startupMedia. The mutable
        // copy lets rejected entries be removed without touching the stored config.
        val startupMediaList = LocalStoreSettings.constantsResult.get()?.startupMedia?.list?.toMutableList()
        if (startupMediaList != null) {
            var notFull = true
            var startupModel: StartupMediaConfigModel? = null
            // Picks a random index and keeps the item if it is under its threshold; otherwise it
            // removes the item and tries again. For example, with [A, B] where A is exhausted,
            // picking A removes it and then B is chosen. The loop ends at the first displayable
            // item or an empty list.
            while (notFull && startupMediaList.isNotEmpty()) {
                val randowIndex = RandomUtils.nextInt(0, startupMediaList.size)
                startupModel = startupMediaList[randowIndex]
                notFull = !canDisplay(startupModel.id)
                if (notFull) {
                    if (startupMediaList.isNotEmpty()) {
                        startupMediaList.removeAt(randowIndex)
                    }
                    startupModel = null
                }
            }
            // When no item qualified, the id is null and the path is null. When an item was chosen
            // but has no saved media path, the path is an empty string.
            return StartupAdHelperModel(getStartupMediaConfig(startupModel?.id ?: null), startupModel)
        }
        return StartupAdHelperModel("", null)
    }
}
