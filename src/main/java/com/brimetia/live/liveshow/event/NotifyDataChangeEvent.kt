/*
 * Payload-free event class; receivers can only react to its arrival.
 */
package com.brimetia.live.liveshow.event

class NotifyDataChangeEvent
