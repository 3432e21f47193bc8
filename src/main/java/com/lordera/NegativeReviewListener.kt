package com.lordera

/**
 * Told a rating under the threshold of the rating dialog, instead of the store being opened.
 */
interface NegativeReviewListener {
    fun onNegativeReview(stars: Int)
}
