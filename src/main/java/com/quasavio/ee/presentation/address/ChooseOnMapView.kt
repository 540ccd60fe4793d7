/*
 * Stacks three layers in a FrameLayout: a pin container, a full-width confirm button at the bottom
 * and an AddressOnMapView header on top. They are added in that order, so the header draws above
 * the others. The pin is a Compose BouncyPin that reads mPinLifted, so calling setPinLifted
 * redraws it. Its composition is added by createCompositions and removed by disposeCompositions.
 * onMapPaddingChanged moves the pin container to match new map paddings.
 */
package com.quasavio.ee.presentation.address

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quasavio.ee.core_ui.pinner.BouncyPin
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.presentation.addComposeView
import com.quasavio.ee.presentation.removeComposeViews
import com.quasavio.ee.ui.common.TGButtonView
import com.quasavio.ee.util.getDpf
import kotlin.math.roundToInt

class ChooseOnMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    val header = AddressOnMapView(context)

    val confirm = TGButtonView(context)

    /**
     * This is backed by Compose state, so a write from setPinLifted makes the composed pin
     * recompose with the new value. Outside code can read it but cannot assign it.
     */
    var mPinLifted: Boolean by mutableStateOf(false)
        private set

    private val pinContainer = FrameLayout(context)

    init {
        pinContainer.run {
            // This shifts the pin 4.5dp lower than the point its margins compute.
            translationY = getDpf(4.5f)
            this@ChooseOnMapView.addView(
                this,
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }

        confirm.run {
            this@ChooseOnMapView.addView(
                this,
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }
            )
            title = context.getString(2131886528)
        }

        header.run {
            this@ChooseOnMapView.addView(
                this,
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
    }

    // Keeps the pin at the centre of the map area left between the top and bottom paddings.
    fun onMapPaddingChanged(top: Int, bottom: Int) {
        // Worked example: height 1000, top 200, bottom 400 gives d = 100 and bottomMargin = 600.
        // The pin's bottom edge then sits 400 from the top, which is the centre of the 200..600
        // band.
        val d = (bottom - top) / 2.0f
        // Height is read inside the posted block, on a later turn of the UI thread, so a pending
        // layout can set it first. Before the first layout it is 0.
        post {
            val h = height.toFloat()
            val lp = pinContainer.layoutParams as LayoutParams
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            lp.bottomMargin = (h / 2.0f + d).roundToInt()
            pinContainer.layoutParams = lp
        }
    }

    fun setPinLifted(lifted: Boolean) {
        mPinLifted = lifted

    }

    fun createCompositions() {
        pinContainer.addComposeView {
            ForusTheme {
                BouncyPin(mPinLifted)
            }
        }
        confirm.createCompositions()
    }

    fun disposeCompositions() {
        pinContainer.removeComposeViews()
        confirm.disposeCompositions()
    }
}
