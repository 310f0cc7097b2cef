/*
 * A bounded first-in-first-out pool: obtain resets and returns the oldest recycled object or
 * creates a new one, and recycle stores non-null objects only while fewer than capacity are held.
 */
package quavarix.android.framework.view.widget.zoom

import java.util.LinkedList
import java.util.Queue

internal abstract class ObjectsPool<T>(private val capacity: Int) {

    private val pool: Queue<T> = LinkedList<T>()

    protected abstract fun reset(o: T): T

    protected abstract fun createInstance(): T

    fun obtain(): T {
        return if (pool.size == 0) createInstance()
            else reset(pool.poll())
    }

    fun recycle(o: T?) {
        o?.let {
            if (pool.size < capacity) {
                pool.offer(it)
            }
        }
    }
}
