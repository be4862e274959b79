package com.galtavan.theredlettersstudyapp.ui.screens

/**
 * Turns an indexed `(Int, T) -> Any?` key function into a per-index key
 * lookup over [items].
 */
class ItemKey<T>(
    private val key: (Int, T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(index, items[index])
}
