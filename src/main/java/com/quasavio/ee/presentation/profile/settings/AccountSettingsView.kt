/*
 * Builds the account settings screen in code as a ConstraintLayout. It holds an app bar on top,
 * then a logout row and a delete account row, each ending in a thin divider. Every child gets an
 * id before init adds it and applies one ConstraintSet, because the set addresses views by id. The
 * hosting fragment attaches the click handlers and changes the delete row's enabled state and
 * alpha. createCompositions and disposeCompositions only forward to the app bar.
 */
package com.quasavio.ee.presentation.profile.settings

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import com.quasavio.ee.R
import com.quasavio.ee.presentation.fontFiraSansMedium
import com.quasavio.ee.presentation.setBackgroundCompat
import com.quasavio.ee.presentation.setBottomToBottomConstraint
import com.quasavio.ee.presentation.setTopToTopConstraint
import com.quasavio.ee.ui.common.AppBarView
import com.quasavio.ee.ui.common.Colors
import com.quasavio.ee.util.UIUtils

class AccountSettingsView(context: Context) : ConstraintLayout(context) {
    internal val appBar: AppBarView = AppBarView(context).apply {
        id = R.id.app_bar
        title = context.getString(com.quasavio.ee.core_ui.R.string.account_settings_title)
    }

    val logoutIcon: ImageView = ImageView(context).apply {
        id = R.id.iv_logout
        setImageResource(R.drawable.ic_logout)
    }

    val logout: Button = Button(context).apply {
        id = R.id.btn_logout
        setTextColor(Colors.BRAND_PURPLE)
        isAllCaps = false
        isSingleLine = true
        setText(com.quasavio.ee.core_ui.R.string.profile_logout)
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setPadding(0, 0, 0, 0)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        typeface = context.fontFiraSansMedium()
        setBackgroundCompat(null)
    }

    val logoutDivider: View =
        View(context).apply {
            id = R.id.divider
            // An alpha of 48 out of 255 gives a faint grey line; the second divider uses the same
            // color.
            setBackgroundColor(Color.argb(48, 112, 112, 112))
        }

    val deleteIcon: ImageView = ImageView(context).apply {
        id = R.id.iv_delete
        setImageResource(R.drawable.ic_delete)
        imageTintList = ColorStateList.valueOf(Colors.BRAND_RED)
    }

    val deleteAccount: Button = Button(context).apply {
        id = R.id.btn_delete
        isAllCaps = false
        isSingleLine = true
        setTextColor(Colors.BRAND_RED)
        setText(com.quasavio.ee.core_ui.R.string.profile_delete_account)
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setPadding(0, 0, 0, 0)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        typeface = context.fontFiraSansMedium()
        setBackgroundCompat(null)
    }

    val deleteAccountDescription: TextView = TextView(context).apply {
        id = androidx.media.R.id.info
        isSingleLine = true
        gravity = Gravity.START
        setTextColor(Colors.BRAND_PURPLE)
        // Starts at half opacity; the fragment later overwrites this with 0.5 or 1, depending on
        // the active trip flag.
        alpha = 0.5f
        setText(com.quasavio.ee.core_ui.R.string.account_settings_delete_account_button_description)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        typeface = context.fontFiraSansMedium()
    }

    val deleteAccountDivider: View =
        View(context).apply {
            id = R.id.divider1
            setBackgroundColor(Color.argb(48, 112, 112, 112))
        }

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        setBackgroundColor(Color.WHITE)
        // A clickable root consumes touches on its empty areas instead of letting them reach views
        // behind it.
        isClickable = true

        addView(appBar)
        addView(logoutIcon)
        addView(logout)
        addView(logoutDivider)
        addView(deleteIcon)
        addView(deleteAccount)
        addView(deleteAccountDescription)
        addView(deleteAccountDivider)

        ConstraintSet().apply {
            // A width of 0 means match constraints, so the bar stretches between its start and end
            // anchors; every other width-0 view here works the same way.
            constrainWidth(appBar.id, 0)
            constrainHeight(appBar.id, UIUtils.dp(68f))
            connect(appBar.id, START, PARENT_ID, START)
            connect(appBar.id, TOP, PARENT_ID, TOP)
            connect(appBar.id, END, PARENT_ID, END)

            constrainWidth(logoutIcon.id, WRAP_CONTENT)
            constrainHeight(logoutIcon.id, WRAP_CONTENT)
            connect(logoutIcon.id, START, PARENT_ID, START)
            // The icon is anchored between the parent start and the divider start, which sits 76dp
            // in, so it is centred in that gutter. Vertically, the two helper calls tie it to the
            // logout button.
            connect(logoutIcon.id, END, logoutDivider.id, START)
            setTopToTopConstraint(logoutIcon, logout.id)
            setBottomToBottomConstraint(logoutIcon, logout.id)

            constrainWidth(logout.id, 0)
            constrainHeight(logout.id, UIUtils.dp(66f))
            // The button shares the divider's start edge, so its text lines up with the 76dp
            // inset; its end stops 16dp short of the divider end.
            connect(logout.id, START, logoutDivider.id, START)
            // The vertical stack is a 68dp app bar, a 30dp gap, the 66dp logout row, a 1dp
            // divider, the 66dp delete row and a final 1dp divider.
            connect(logout.id, TOP, appBar.id, BOTTOM, UIUtils.dp(30f))
            connect(logout.id, END, logoutDivider.id, END, UIUtils.dp(16f))

            constrainWidth(logoutDivider.id, 0)
            constrainHeight(logoutDivider.id, UIUtils.dp(1f))
            // This 76dp margin sets the gutter for both rows, because the second divider and the
            // delete button take their edges from this divider.
            connect(logoutDivider.id, START, PARENT_ID, START, UIUtils.dp(76f))
            connect(logoutDivider.id, TOP, logout.id, BOTTOM)
            connect(logoutDivider.id, END, PARENT_ID, END)

            constrainWidth(deleteIcon.id, WRAP_CONTENT)
            constrainHeight(deleteIcon.id, WRAP_CONTENT)
            connect(deleteIcon.id, START, PARENT_ID, START)
            connect(deleteIcon.id, END, deleteAccountDivider.id, START)
            setTopToTopConstraint(deleteIcon, deleteAccount.id)
            setBottomToBottomConstraint(deleteIcon, deleteAccount.id)

            constrainWidth(deleteAccount.id, 0)
            constrainHeight(deleteAccount.id, UIUtils.dp(66f))
            connect(deleteAccount.id, START, deleteAccountDivider.id, START)
            // Without a margin, the delete row starts directly below the first divider.
            connect(deleteAccount.id, TOP, logoutDivider.id, BOTTOM)
            connect(deleteAccount.id, END, deleteAccountDivider.id, END)

            constrainWidth(deleteAccountDescription.id, 0)
            constrainHeight(deleteAccountDescription.id, WRAP_CONTENT)
            connect(deleteAccountDescription.id, START, deleteAccount.id, START)
            connect(deleteAccountDescription.id, END, deleteAccount.id, END)
            // Only the bottom is connected, so the description sits 10dp above the delete button's
            // bottom edge, inside the button's 66dp area rather than below it.
            connect(deleteAccountDescription.id, BOTTOM, deleteAccount.id, BOTTOM, UIUtils.dp(10f))

            constrainWidth(deleteAccountDivider.id, 0)
            constrainHeight(deleteAccountDivider.id, UIUtils.dp(1f))
            connect(deleteAccountDivider.id, START, logoutDivider.id, START)
            connect(deleteAccountDivider.id, TOP, deleteAccount.id, BOTTOM)
            connect(deleteAccountDivider.id, END, logoutDivider.id, END)

            // This must run after every addView above, because the constraints are applied to the
            // children already attached.
            applyTo(this@AccountSettingsView)
        }
    }

    fun createCompositions() {
        // The fragment calls this from onCreateView and calls disposeCompositions from
        // onDestroyView.
        appBar.createCompositions()
    }

    fun disposeCompositions() {
        appBar.disposeCompositions()
    }
}
