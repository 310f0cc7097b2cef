package quavarix.android.framework.data.feed

/**
 * What a report is about; the value goes to the server with the report.
 */
enum class ContentReportType(val value: String) {
    User("user"),
    LiveShow("liveShow"),
    Post("post"),
    Comment("comment")
}
