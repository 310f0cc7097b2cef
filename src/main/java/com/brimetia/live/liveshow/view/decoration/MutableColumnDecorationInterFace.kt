/*
 * Per-position queries: whether an item needs decoration, and its column index.
 */
package com.brimetia.live.liveshow.view.decoration

interface MutableColumnDecorationInterFace {
    fun needDecoration(position: Int): Boolean

    fun columnIndex(position: Int): Int
}
