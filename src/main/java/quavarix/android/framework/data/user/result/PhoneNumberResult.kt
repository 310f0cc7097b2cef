/*
 * Holds the phone number that userUnlockByCode reports its code went to.
 */
package quavarix.android.framework.data.user.result

data class PhoneNumberResult(val number: String?)
