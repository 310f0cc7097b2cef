/*
 * Empty event that BaseMatchFilterViewHolder posts when a VIP check blocks expanding a filter.
 */
package com.brimetia.live.liveshow.ui.setting.event

class ShowVipPurchaseGuide
