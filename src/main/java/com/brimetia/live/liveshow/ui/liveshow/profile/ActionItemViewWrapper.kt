/*
 * Inflates a profile action menu layout and exposes setters that fill its icon, name, price and
 * free-gift count. Price and gift count share one slot. A nonzero price shows the price container
 * and hides the gift count, and a nonzero gift count does the reverse, so whichever setter runs
 * last with a nonzero value decides what shows. Null or zero leaves visibility unchanged but still
 * writes the text.
 */
package com.brimetia.live.liveshow.ui.liveshow.profile

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.view.ViewGroup
import com.brimetia.live.liveshow.R
import quavarix.android.framework.data.common.model.ImageModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.view.AHImageView

class ActionItemViewWrapper (container: ViewGroup){


    /**
     * Inflated once at construction, and every setter looks up its child view in it again on each
     * call.
     */
    val menuLayout : ViewGroup = container.appInflate(
            R.layout.layout_profile_action_menu
    ) as ViewGroup

    fun setMenuIcon(menuIcon: ImageModel?, placeholder: Int?) {
        val menuIconView = menuLayout.findViewById<AHImageView>(R.id.menuIconView)
        menuIconView.appLoad(menuIcon, placeholder)
    }


    fun setPrice(price: Int?) {
        // Null or 0 skips the visibility switch, but the label below is still set, so null shows
        // as "null" and 0 as "0".
        if (price != null && price !=0) {
            val layout: LinearLayout = menuLayout.findViewById(R.id.priceContainer)
            layout.visibility = View.VISIBLE
            val freeGit: TextView = menuLayout.findViewById(R.id.freeGiftCountTextView)
            // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
            freeGit.visibility = View.INVISIBLE
        }
        val menuPrice: TextView = menuLayout.findViewById(R.id.priceLabel)
        menuPrice.text = price.toString()
    }

    fun setMenuName(menuName: String?) {
        val menuNameTextView: TextView = menuLayout.findViewById(R.id.menuNameTextView)
        menuNameTextView.text = menuName
    }

    /**
     * Changes only the price container, leaving the free-gift count view as it is.
     */
    fun showPrice(isShowVoice: Boolean) {
        val layout: LinearLayout = menuLayout.findViewById(R.id.priceContainer)
        layout.visibility = if (isShowVoice) View.VISIBLE else View.INVISIBLE
    }

    fun setFreeGiftCount(freeGift: Int?) {
        if (freeGift != null && freeGift !=0) {
            val view: TextView = menuLayout.findViewById(R.id.freeGiftCountTextView)
            view.visibility = View.VISIBLE

            val layout: LinearLayout = menuLayout.findViewById(R.id.priceContainer)
            layout.visibility = View.INVISIBLE
        }
        val freeGit: TextView = menuLayout.findViewById(R.id.freeGiftCountTextView)
        // A value of 3 gives "X 3", and null gives "X null", because the text is written even when
        // the visibility switch is skipped.
        freeGit.text = "X $freeGift"
    }
}
