package com.quasavio.ee.business.drivers

import android.text.SpannableString
import androidx.annotation.ColorInt
import com.quasavio.ee.data.entity.QueueItemEntity

/**
 * List item model wrapping a [QueueItemEntity] for display
 */
data class DriversItemModel(override val id: Long,
                            override val categoryId: Long,
                            val queueId: Long,
                            val fixPriceHash: String?,
                            val tariffId: Long?,
                            val categoryTitle: String,
                            @ColorInt val categoryColor: Int,
                            val driver: QueueItemEntity,
                            val carSmallPhotoUrl: String?,
                            val carLargePhotoUrl: String?,
                            val driverPhotoUrl: String?,
                            val driverName: String?,
                            val driverLanguages: List<Int>?,
                            val isFavorite: Boolean,
                            val distance: String,
                            val taxiCompanyName: String,
                            val carInfo: String,
                            val eta: String,
                            val price: SpannableString,
                            val isRequesting: Boolean,
                            val isDisabled: Boolean,
                            val isHidden: Boolean) : ListItem()
