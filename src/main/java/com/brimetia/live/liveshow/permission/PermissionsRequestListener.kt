/*
 * Permission outcome callbacks; both default to no-ops, so implementers override only what they
 * use.
 */
package com.brimetia.live.liveshow.permission

interface PermissionsRequestListener {
    /**
     * permission_granted
     */
    fun mustPermissionsGranted() {

    }

    /**
     * cancel_granted
     */
    fun cancelGrantCallBack() {

    }
}
