package quavarix.android.framework.data.event

/**
 * Posted when the server rejects the user's ticket; the open screen logs the user out.
 */
class InvalidEvent
