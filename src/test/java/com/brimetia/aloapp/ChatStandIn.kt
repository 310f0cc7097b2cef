package com.brimetia.aloapp

import android.os.Looper
import android.widget.ListView
import com.brimetia.aloapp.ui.chat.activity.ChatActivity
import com.brimetia.aloapp.api.chat.SessionAPI
import com.brimetia.live.liveshow.data.login.service.ConnectService
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.data.user.model.UserModel
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.storage.LocalStoreSettings
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.StandInRule
import stubserver.StandInServer

/**
 * Users of the chat tests on the stand-in backend: signs them up, signs one in as the app does
 * (ticket and local user), and lets another act on the server meanwhile.
 */
class ChatStandIn(private val standIn: StandInRule) {

    class Account(val user: UserModel, val ticket: String) {
        val id: String get() = user.userId()
    }

    fun signUp(number: String): Account {
        val connect = RemoteStorage.retrofit.create(ConnectService::class.java)
        connect.userAuthCode(number, null).map(ResultDataHandler()).blockingFirst()
        val auth = connect.userAuth(number, null, StandInServer.smsCode(number), null).map(ResultDataHandler()).blockingFirst()
        return Account(auth.user, auth.t)
    }

    fun signIn(account: Account) {
        standIn.useTicket(account.ticket)
        LocalStoreSettings.localUser.set(account.user)
    }

    /** Runs block with the account's ticket, then goes back to the signed-in user's. */
    fun <T> asUser(account: Account, block: () -> T): T {
        val ticket = LocalStoreSettings.userTicket.get()
        standIn.useTicket(account.ticket)
        try {
            return block()
        } finally {
            standIn.useTicket(ticket)
        }
    }

    fun match(a: Account, b: Account) {
        asUser(a) { RemoteStorage.userService().userMatchLike(b.id).map(ResultDataHandler()).blockingFirst() }
        asUser(b) { RemoteStorage.userService().userMatchLike(a.id).map(ResultDataHandler()).blockingFirst() }
    }

    /** The app's chat API, for what the other users do. */
    val sessionApi: SessionAPI = RemoteStorage.retrofitBuilder().addConverterFactory(GsonConverterFactory.create()).build()
            .create(SessionAPI::class.java)

    /** The text message from one user to another, sent through the app's chat API. */
    fun sendText(from: Account, to: Account, text: String) = asUser(from) {
        sessionApi.sendTextMessage(text, to.id, null, null, null, 0L).execute().body()!!.data.list.last()
    }

    companion object {
        /** The chat once its first page is in (the list gets its adapter then): what is typed earlier races the load. */
        fun loaded(chat: ChatActivity) = chat.also { waitFor { chat.findViewById<ListView>(R.id.content_list).adapter != null } }

        /** Runs the main thread's tasks until what holds, for at most ten seconds. */
        fun waitFor(what: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (what()) return
                Thread.sleep(20)
            }
            assertTrue("timed out", what())
        }
    }
}
