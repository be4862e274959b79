package com.galtavan.theredlettersstudyapp.ui.screens

/**
 * Per-index content type lookup over [items]; no item has a content type.
 */
class ItemContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * The result is always null, yet an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? = items[index].let { null }
}
