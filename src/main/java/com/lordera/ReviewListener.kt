package com.lordera

/**
 * Told the rating given in the rating dialog.
 */
interface ReviewListener {
    fun onReview(stars: Int)
}
