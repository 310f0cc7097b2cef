package quavarix.android.framework.view.recyclerview

/**
 * The model of a list's last row. While more pages may come it shows progress; at the end it shows
 * its text, if any.
 */
class FooterViewModel(hasMore: Boolean = true) {

    var hasMore: Boolean = hasMore
        @JvmName("hasMoreValue") set(value) {
            field = value
            end = !value
        }

    private var loading = hasMore
    private var end = !hasMore
    private var text: String? = null
    private var textColor: Int = 0xFF404040.toInt()

    fun setHasMore(value: Boolean) {
        hasMore = value
        loading = value
    }

    fun setLoadMore(value: Boolean) = setHasMore(value)

    /**
     * Only the progress changes; the footer still counts as having more pages.
     */
    fun setLoading(value: Boolean) {
        loading = value
    }

    /**
     * trigger shows the progress, end shows the text; arguments left out keep their values.
     */
    fun update(trigger: Boolean = loading, end: Boolean = this.end, text: String? = this.text, textColor: Int = this.textColor) {
        this.loading = trigger
        this.end = end
        this.text = text
        this.textColor = textColor
    }

    fun isProgressVisible(): Boolean = loading && !end

    fun isTextVisible(): Boolean = end && !text.isNullOrEmpty()

    fun text(): String = text ?: ""

    fun textColor(): Int = textColor
}
