/*
 * Lists two profile kinds, each paired with its own integer infoType.
 */
package quavarix.android.framework.ui.profile

enum class ProfileType(val infoType: Int) {
    Live(0),
    Wolf(1)

}
