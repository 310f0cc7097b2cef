/*
 * Holds a mutable balance as a Long that starts at zero.
 */
package com.brimetia.live.liveshow.ui.user.viewmodel

data class BalanceViewModel(
        var balance: Long = 0
)
