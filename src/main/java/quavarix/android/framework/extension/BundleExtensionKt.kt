/*
 * Stores and reads a Serializable model in a Bundle, keyed by its class's simple name.
 */
package quavarix.android.framework.extension

import android.os.Bundle
import java.io.Serializable

fun <T : Serializable> Bundle.putModel(model: T) {
    this.putSerializable(model.javaClass.simpleName, model)
}

@Suppress("UNCHECKED_CAST")
fun <T : Serializable> Bundle.getModel(clazz: Class<T>): T? {
    return this.getSerializable(clazz.simpleName) as T?
}
