/*
 * Pairs a store key string with the Convert that encodes its values.
 */
package quavarix.android.framework.storage

class Key<T>(val key: String, val convert: Convert<T>)
