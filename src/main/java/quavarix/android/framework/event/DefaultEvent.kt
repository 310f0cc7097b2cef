/*
 * Empty marker class with no members or state.
 */
package quavarix.android.framework.event

class DefaultEvent
