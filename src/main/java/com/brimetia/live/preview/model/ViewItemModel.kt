/*
 * Pairs an item view with its model and a mutable list position.
 */
package com.brimetia.live.preview.model

import android.view.View

class ViewItemModel(val itemView: View, val model: Any, var position: Int) {
}
