/*
 * An `ImageView` subclass that adds nothing beyond its one-argument constructor.
 */
package com.quasavio.ee.presentation.common.mapmarker

import android.content.Context
import android.widget.ImageView

class CarMarkerView @JvmOverloads constructor(
        context: Context,
) : ImageView(context) {

}
