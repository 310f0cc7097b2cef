/*
 * Enumerates the states a purchase order can be in.
 */
package quavarix.android.framework.pay

enum class PurchaseStatus {
    CLOSED,
    WAITING_FOR_COMFIRM,
    SUCCESS,
    UNPAID
}
