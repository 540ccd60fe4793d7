/*
 * Builds the delivery onboarding screen as composable lambdas rather than functions. The content
 * lambda centres a vertically scrollable column inside the inset from the given padding, stacking
 * an image, a title and three intro items. Those items are separated by fixed spacing. The preview
 * lambda renders OnboardingScreen with two empty callbacks, so no interaction has effects.
 */
package com.quasavio.ee.delivery.presentation.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.quasavio.ee.core_ui.extensions.getTitleLarge
import com.quasavio.ee.delivery.R
import com.quasavio.ee.core_ui.R as CoreUiR

// Onboarding content, laid out inside the given inner padding
internal val onboardingContent: @Composable (PaddingValues) -> Unit = { paddingValues ->
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Modifier order matters: the outer padding insets the column first, then scrolling
            // applies, and the trailing 24dp vertical padding lies inside the scroll area, so it
            // scrolls with the content. Content shorter than the box is centred; taller content
            // scrolls.
            Column(
                modifier = Modifier
                    .padding(paddingValues = paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A null content description marks the image as decorative for accessibility
                // services. Its 24dp top padding adds to the column's 24dp, putting it 48dp below
                // the scroll area's top.
                Image(
                    painter = painterResource(id = R.drawable.img_delivery_onboarding),
                    contentDescription = null,
                    modifier = Modifier.padding(start = 6.dp, top = 24.dp, end = 6.dp)
                )
                // The 48dp side insets narrow the title's line width, well inside the items' 28dp.
                Text(
                    text = stringResource(CoreUiR.string.delivery_onboarding_title),
                    modifier = Modifier.padding(
                        start = 48.dp,
                        top = 9.dp,
                        end = 48.dp,
                    ),
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.getTitleLarge()
                )
                // Only this first item gets a 43dp top gap, separating the list from the title;
                // later items use 10dp.
                IntroItem(
                    modifier = Modifier.padding(
                        start = 28.dp,
                        top = 43.dp,
                        end = 28.dp
                    ),
                    icon = painterResource(id = R.drawable.ic_get_response_32),
                    title = stringResource(CoreUiR.string.delivery_onboarding_desc_i),
                    drawDivider = true
                )
                // The divider flag is true here and on the first item, and false only on the last,
                // so adding or reordering items means moving the false flag.
                IntroItem(
                    modifier = Modifier.padding(
                        start = 28.dp,
                        top = 10.dp,
                        end = 28.dp
                    ),
                    icon = painterResource(id = R.drawable.ic_store_alt_32),
                    title = stringResource(CoreUiR.string.delivery_onboarding_desc_ii),
                    drawDivider = true
                )
                // The icon comes from the core UI resources, while the other two come from the
                // delivery module's own resources.
                IntroItem(
                    modifier = Modifier.padding(
                        start = 28.dp,
                        top = 10.dp,
                        end = 28.dp
                    ),
                    icon = painterResource(id = CoreUiR.drawable.ic_pencil_32),
                    title = stringResource(CoreUiR.string.delivery_onboarding_desc_iii),
                    drawDivider = false
                )

            }
        }
    }

// Onboarding screen with no-op callbacks
internal val onboardingPreviewContent: @Composable () -> Unit = { OnboardingScreen({}, {}) }
