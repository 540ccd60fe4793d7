/*
 * Shows a full-screen modal dialog that dims the screen with a translucent grey backdrop and
 * centres a rounded card on it. The slotted overload stacks header, title, content and a row of
 * actions in a centred column with fixed gaps, then passes that column to the plain overload as
 * the card's content. The plain overload owns the Dialog window, its dismissal flags and the
 * backdrop, so both forms close through the one onDismissRequest callback.
 */
package com.quasavio.ee.core_ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.quasavio.ee.core_ui.theme.ZombieGrey400

/**
 * Each slot runs in its container's scope, so header, title and content can use column modifiers
 * and actions can use row ones. Both dismissal flags default to false, so back presses and outside
 * taps leave the dialog open unless the caller turns them on.
 */
@Composable
fun CardAlertDialog(
    onDismissRequest: () -> Unit,
    dismissOnBackPress: Boolean = false,
    dismissOnClickOutside: Boolean = false,
    securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    header: @Composable ColumnScope.() -> Unit,
    title: @Composable (ColumnScope.() -> Unit),
    content: @Composable ColumnScope.() -> Unit,
    actions: @Composable RowScope.() -> Unit
) {

    CardAlertDialog(
        onDismissRequest = onDismissRequest,
        dismissOnBackPress = dismissOnBackPress,
        dismissOnClickOutside = dismissOnClickOutside,
        securePolicy = securePolicy
    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The fixed gaps add up to 133 dp of vertical spacing around the slots: 51 at the top,
            // then 20, 10, 20 and 32 at the bottom.
            Spacer(modifier = Modifier.height(51.dp))

            header()

            Spacer(modifier = Modifier.height(20.dp))

            title()

            Spacer(modifier = Modifier.height(10.dp))

            content() ////////////////////// use column scope for content

            Spacer(modifier = Modifier.height(20.dp))

            Row(//////////////////// use row scope for actions
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                content = actions
            )

            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

@Composable
fun CardAlertDialog(
    onDismissRequest: () -> Unit,
    dismissOnBackPress: Boolean = false,
    dismissOnClickOutside: Boolean = false,
    securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    content: @Composable () -> Unit
) {

    // With usePlatformDefaultWidth set to false, the window is not held to the platform's dialog
    // width, so the full-size Box and backdrop can cover the screen.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            securePolicy = securePolicy,
            usePlatformDefaultWidth = false
        ),
    ) {

        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {

            // Drawn first, the 92% opaque backdrop lies under the card.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(ZombieGrey400.copy(alpha = 0.92f))
                    .then(
                        if (dismissOnClickOutside) {
                            // Because remember sits inside the branch, the interaction source
                            // exists only while dismissOnClickOutside is true. A null indication
                            // leaves backdrop taps without a ripple.
                            val interactionSource = remember { MutableInteractionSource() }
                            Modifier.clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = onDismissRequest
                            )
                        } else Modifier
                    )
            )

            // The card keeps 16 dp from each side, fills the width left over and takes its height
            // from the content.
            Card(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                shape = RoundedCornerShape(30.dp),
                content = content
            )
        }
    }
}
