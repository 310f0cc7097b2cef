/*
 * Stateless type: as a non-data class with no members, its instances are equal only when they are
 * the same object.
 */
package com.brimetia.live.liveshow.ui.setting.viewmodel

class VipGuideViewModel
