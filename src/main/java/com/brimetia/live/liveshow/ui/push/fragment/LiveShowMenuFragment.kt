/*
 * Shows a bottom-sheet menu with cancel, turn-all-off and turn-all-on buttons. The owner creates
 * it with newInstance and sets the two callbacks. Once the layout is inflated, onViewCreated wires
 * the buttons. Each button closes the sheet, and the two "all" buttons first run their callback if
 * one is set.
 */
package com.brimetia.live.liveshow.ui.push.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseBottomSheetDialogFragment

import quavarix.android.framework.extension.onSingleClick

class LiveShowMenuFragment : BaseBottomSheetDialogFragment() {

    /**
     * Both callbacks are optional; if one is left null, its button only dismisses the sheet.
     */
    var allOpenClick : (() -> Unit)? = null
    var allCloseClick : (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_liveshow_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickEvent()
    }


    /**
     * Called from onViewCreated, so view is already set when the non-null assertions below run.
     */
    private fun bindClickEvent(){
        view!!.findViewById<Button>(R.id.pushCancelButton).onSingleClick {
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.pushAllCloseButton).onSingleClick {
            // The callback runs before dismiss, so the caller acts while the sheet is still
            // attached.
            allCloseClick?.invoke()
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.pushAllOpenButton).onSingleClick {
            allOpenClick?.invoke()
            dismiss()
        }

    }


    companion object{
        fun newInstance() = LiveShowMenuFragment()
    }
}
