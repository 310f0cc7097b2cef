/*
 * Binds the profile description row: it shows the summary text or a placeholder, an optional
 * gradient relationship label for other users, and one inflated row per profile spec. config
 * prepares the text and the filtered spec list, then hands the list to showSpecInfo, which
 * rebuilds the userInfoLayout children on each bind.
 */
package com.brimetia.live.liveshow.ui.user.viewholder

import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.view.ViewGroup

import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.user.viewmodel.ProfileDescriptionViewModel

import kotlinx.android.synthetic.main.layout_user_info_item.view.*
import kotlinx.android.synthetic.main.view_holder_profile_description.view.*

import quavarix.android.framework.data.common.model.ProfileSpecListModel
import quavarix.android.framework.extension.appInflate
import quavarix.android.framework.extension.dpToPx
import quavarix.android.framework.view.recyclerview.BaseRecyclerViewHolder

class ProfileDescriptionViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

    override fun config(model: Any?) {
        if (model is ProfileDescriptionViewModel) {
            // A null or empty summary falls back to the no-introduction string, so summary is
            // non-null from here on.
            val summary = if (model.userModel.summary.isNullOrEmpty()) itemView.context.getString(R.string.no_personal_introduction) else model.userModel.summary
            // collapse runs of line breaks into a single one
            val describe: String? = summary?.replace("(\\\n){2,}".toRegex(), "\n")
            itemView.descriptionTextView.text = describe
            itemView.descriptionTextView.paint.isFakeBoldText = true
            // Keeps specs that are primary or have at least one value; a null profileSpecList
            // stays null and skips showSpecInfo, leaving the layout as it was.
            val profileSpecList = model.userModel.profileSpecList?.filter { item -> item.primary || !item.valueList.isNullOrEmpty() }

            if (!model.userModel.me) {
                itemView.relationshipStateTextView.visibility = if (model.userModel.alohaGet && !model.userModel.match) View.VISIBLE else View.GONE
                // The gradient runs diagonally from the text's origin to (82 dp, 20 dp); CLAMP
                // extends the end colours past that box.
                val shader = LinearGradient(0f, 0f, itemView.context.dpToPx(82).toFloat(), itemView.context.dpToPx(20).toFloat(), 0xFFFFC746.toInt(), 0xFFFF2626.toInt(), Shader.TileMode.CLAMP)
                itemView.relationshipStateTextView.paint.isFakeBoldText = true
                itemView.relationshipStateTextView.paint.shader = shader
            } else {
                itemView.relationshipStateTextView.visibility = View.GONE
            }

            profileSpecList?.let {
                showSpecInfo(profileSpecList)
            }
        }
    }

    private fun showSpecInfo(specList: List<ProfileSpecListModel>) {
        // Clearing first keeps rebinds of a recycled holder from stacking duplicate rows.
        itemView.userInfoLayout.removeAllViews()
        // Each row gets 20 dp, so three specs give a 60 dp layout, and an empty list gives zero
        // height while the layout is still made visible.
        itemView.userInfoLayout.layoutParams.height = specList.size * itemView.context.dpToPx(20)
        specList.forEachIndexed { index, specModel ->
            itemView.userInfoLayout.appInflate(R.layout.layout_user_info_item).apply {
                userInfoItemContentTextView.text = specModel.displayName
                userInfoItemContentTextView.paint.isFakeBoldText = true
                specModel.icon?.let { specIconImageView.appLoad(it) }
            }.also {
                itemView.userInfoLayout.addView(it)
            }
        }
        itemView.userInfoLayout.visibility = View.VISIBLE
    }

    companion object {
        fun creator(parent: ViewGroup): ProfileDescriptionViewHolder {
            return ProfileDescriptionViewHolder(parent.appInflate(R.layout.view_holder_profile_description))
        }
    }
}
