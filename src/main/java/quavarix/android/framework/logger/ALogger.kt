package quavarix.android.framework.logger

/**
 * 日志占位，目前不输出任何内容
 */
public inline fun logLazy(message: () -> Any): Unit {
}
