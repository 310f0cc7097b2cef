/*
 * Stores and reads one Serializable model per class in an Intent, keyed by the class's simple
 * name; the null-Intent wrappers do nothing or return null.
 */
package quavarix.android.framework.extension

import android.content.Intent

import java.io.Serializable

fun <T : Serializable> Intent.putModel(model: T) {
    this.putExtra(model::class.java.simpleName, model)
}

@Suppress("UNCHECKED_CAST")
fun <T : Serializable> Intent.getModel(clazz: Class<T>): T? {
    return this.getSerializableExtra(clazz.simpleName) as T?
}

@JvmName("putModelOf")
fun <T : Serializable> putModel(intent: Intent?, model: T) {
    intent?.putModel(model)
}

@JvmName("getModelOf")
fun <T : Serializable> getModel(intent: Intent?, clazz: Class<T>): T? = intent?.getModel(clazz)
