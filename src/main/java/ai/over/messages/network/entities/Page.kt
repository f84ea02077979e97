/*
 * Holds one replaceable array of results, typed by the element parameter.
 */
package ai.over.messages.network.entities

open class Page<T>(var results: Array<T>)
