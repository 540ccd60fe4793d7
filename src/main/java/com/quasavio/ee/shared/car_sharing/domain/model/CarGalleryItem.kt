/*
 * Describes one gallery picture offered in several widths, each width paired with its own image
 * URL.
 */
package com.quasavio.ee.shared.car_sharing.domain.model

data class CarGalleryItem(
    val imageOptions: List<Image>
) {
    data class Image(
        val width: Int,
        val url: String
    )
}
