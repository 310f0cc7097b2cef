/*
 * Immutable, Java-serializable record of one greeting message, holding its text, creation time,
 * two user models, identifiers, source, receiver-unread flag and image.
 */
package quavarix.android.framework.data.user.model

import java.io.Serializable

import quavarix.android.framework.data.common.model.ImageModel

/**
 * Because receiverUnread has a default but image does not, a caller that skips receiverUnread must
 * pass image by name.
 */
data class GreetMessageModel(val text: String
                                  ,val createTimeMillis:Long
                                  ,val user: UserModel
                                  ,val sender: UserModel
                                  ,val itemId: String
                                  ,val type: String
                                  ,val source: String
                                  ,val receiverUnread: Boolean = false
                                  ,val image: ImageModel) : Serializable{
    companion object {
        const val GreetSendSource = "Nearby"
        val TAG = GreetMessageModel::class.java.simpleName
    }
}
