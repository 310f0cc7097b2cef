package com.brimetia.live.liveshow.ui.startup

import com.brimetia.live.liveshow.ui.startup.fragment.CreateLockFragment
import com.brimetia.live.liveshow.ui.startup.fragment.LockViewFragment
import com.brimetia.live.liveshow.ui.startup.fragment.UnlockFragment

object LockViewCreator {
    enum class LockType(val code: Int) {
        CREATE_LOCK(0),//创建锁屏
        UNLOCK(1)// 解锁
    }

    /**
     * The when is exhaustive over LockType, so a new type needs a branch here to compile. Each
     * call builds a new fragment.
     */
    fun getLockFragment(type: LockType): LockViewFragment =
            when (type) {
                LockType.CREATE_LOCK -> CreateLockFragment()
                LockType.UNLOCK -> UnlockFragment()
            }
}
