/*
 * Renders a two-page token onboarding flow in Jetpack Compose. Each public step composable passes
 * a fixed step index and a step count of two to a shared Scaffold wrapper. That wrapper draws a
 * top app bar with an optional navigation icon, a footer with page bullets and a Next button, and
 * the step's body. Each body is a fixed-height tinted panel holding an illustration, a centred
 * title and a description. The shown code keeps no state: the caller's callbacks decide what Next
 * and back do.
 */
package com.quasavio.ee.us_token.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.appbar.ForusTopAppBar
import com.quasavio.ee.core_ui.components.bullets.Bullets
import com.quasavio.ee.core_ui.components.button.ForusButton
import com.quasavio.ee.core_ui.extensions.bodyLarge
import com.quasavio.ee.core_ui.extensions.titleLarge
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.plumInput
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.util.asAnnotatedString
import com.quasavio.ee.us_token.R as UsTokenR

/**
 * First page, and the only one whose navigation icon can be hidden. onBackClick is reachable only
 * when showBackButton is true.
 */
@Composable
fun TokenOnboardingStep1(
    showBackButton: Boolean,
    onNextClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    OnboardingStepContainer(
        stepIndex = 0,
        stepsCount = 2,
        showNavigationIcon = showBackButton,
        onNavigationIconClick = onBackClick,
        onNextClick = onNextClick,
        content = { innerPadding ->
            Step1Content(Modifier.padding(innerPadding))
        }
    )
}

/**
 * Second page. Its navigation icon is always shown, so onBackClick must always be handled.
 */
@Composable
fun TokenOnboardingStep2(
    onNextClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    OnboardingStepContainer(
        stepIndex = 1,
        stepsCount = 2,
        showNavigationIcon = true,
        onNavigationIconClick = onBackClick,
        onNextClick = onNextClick,
        content = { innerPadding ->
            Step2Content(Modifier.padding(innerPadding))
        }
    )
}

/**
 * stepIndex and stepsCount are used only by the footer bullets. The index is 0-based and should
 * stay below the count. Both callers pass 2, so adding a page means changing stepsCount at every
 * call site. imePadding shrinks the whole Scaffold when the keyboard opens. The Scaffold hands its
 * inner padding to content, and each body must apply it to sit between the bars.
 */
@Composable
private fun OnboardingStepContainer(
    stepIndex: Int,
    stepsCount: Int,
    showNavigationIcon: Boolean,
    onNavigationIconClick: () -> Unit,
    onNextClick: () -> Unit,
    content: @Composable (innerPadding: PaddingValues) -> Unit,
) {
    Scaffold(
        modifier = Modifier
            .imePadding()
            .fillMaxSize(),
        topBar = {
            ForusTopAppBar(
                showNavigationIcon = showNavigationIcon,
                backgroundColor = plumInput,
                onNavigationIconClick = onNavigationIconClick
            )
        },
        bottomBar = {
            StepFooter(
                stepIndex = stepIndex,
                stepsCount = stepsCount,
                onNextClick = onNextClick,
            )
        },
        content = content,
    )
}

/**
 * Fixed 486 dp panel whose plumInput fill matches the top bar's background. Only the bottom
 * corners are rounded by 44 dp, so the panel reads as a continuation of the bar. The innerPadding
 * modifier comes first, so the 486 dp is measured inside that padding.
 */
@Composable
internal fun Step1Content(
    modifier: Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(486.dp)
            .background(
                color = plumInput,
                shape = RoundedCornerShape(
                    bottomStart = 44.dp,
                    bottomEnd = 44.dp,
                    topStart = 0.dp,
                    topEnd = 0.dp
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = painterResource(id = UsTokenR.drawable.img_token_onboarding_1),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            contentScale = ContentScale.FillWidth
        )

        // The two 1f-weighted spacers split the leftover height equally and centre the text block
        // below the image. For example, if the image and texts take 300 dp, each spacer gets (486
        // − 300) / 2 = 93 dp. With no space left, both shrink to zero.
        Spacer(modifier = Modifier.weight(1f))

        // Combines the full title with the separately stored highlighted-part string and passes a
        // SpanStyle coloured secondary. Any run without its own colour falls back to the Text's
        // primary colour.
        val annotatedString = stringResource(R.string.tokens_onboarding_step_1_title).asAnnotatedString(
            stringResource(R.string.tokens_onboarding_step_1_title_highlighted_part),
            "",
            "",
            SpanStyle(color = secondary)
        )

        // Overrides titleLarge with a 30 sp SemiBold font and a 36 sp line height, leaving 6 sp of
        // extra leading on wrapped lines. The 25 dp side padding narrows the text column.
        Text(
            text = annotatedString,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 25.dp),
            color = primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 36.sp
            )
        )

        // The step 1 description is highlighted the same way as the title. Step 2's description is
        // plain text.
        val annotatedDescriptionString = stringResource(R.string.tokens_onboarding_step_1_desc).asAnnotatedString(
            stringResource(R.string.tokens_onboarding_step_1_desc_highlighted_part),
            "",
            "",
            SpanStyle(secondary)
        )

        // The 20 dp top padding is the only gap between title and description, since no spacer
        // sits between them.
        Text(
            text = annotatedDescriptionString,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 25.dp, top = 20.dp, end = 25.dp),
            color = primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )
        )

        // Balances the spacer above the title. Removing it pushes the text to the bottom of the
        // panel.
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Same panel layout as Step1Content, with a different illustration. The title uses 8 dp side
 * padding instead of 25 dp, which gives it a wider line. The description is an unstyled string.
 */
@Composable
internal fun Step2Content(
    modifier: Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(486.dp)
            .background(
                color = plumInput,
                shape = RoundedCornerShape(
                    bottomStart = 44.dp,
                    bottomEnd = 44.dp,
                    topStart = 0.dp,
                    topEnd = 0.dp
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = painterResource(id = UsTokenR.drawable.img_token_onboarding_2),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            contentScale = ContentScale.FillWidth
        )

        Spacer(modifier = Modifier.weight(1f))

        val annotatedString = stringResource(R.string.tokens_onboarding_step_2_title).asAnnotatedString(
            stringResource(R.string.tokens_onboarding_step_2_title_highlighted_part),
            "",
            "",
            SpanStyle(color = secondary)
        )

        // 8 dp padding on each side, wider than step 1's title, so longer titles wrap less.
        Text(
            text = annotatedString,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            color = primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge.copy(
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 36.sp
            )
        )

        // Uses a plain string resource, with no highlighted part and no asAnnotatedString call.
        Text(
            text = stringResource(id = R.string.tokens_onboarding_step_2_desc),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 25.dp, top = 20.dp, end = 25.dp),
            color = primary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold
            )
        )

        // Mirrors the upper spacer so the title and description stay vertically centred in the
        // space left under the image.
        Spacer(modifier = Modifier.weight(1f))

    }
}

/**
 * The modifier parameter reaches only the Next button. The Column itself always gets a bare
 * Modifier. Bullets and button are centred and placed 30 dp apart.
 */
@Composable
private fun StepFooter(
    modifier: Modifier = Modifier,
    stepIndex: Int,
    stepsCount: Int,
    onNextClick: () -> Unit,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Bullets receives stepsCount and stepIndex unchanged. An index outside 0 until stepsCount
        // is passed straight through.
        Bullets(
            count = stepsCount,
            selectedIndex = stepIndex
        )

        // Padding is applied before fillMaxWidth, so the button fills the width left after 38 dp
        // on each side. On a 360 dp wide screen that gives 360 − 76 = 284 dp. The bottom padding
        // keeps the button off the screen edge.
        val buttonPadding = 38.dp

        ForusButton(
            modifier = modifier
                .padding(
                    start = buttonPadding,
                    end = buttonPadding,
                    bottom = buttonPadding
                )
                .fillMaxWidth(),
            onClick = onNextClick,
            text = stringResource(id = R.string.form_button_next)
        )
    }
}

/**
 * Preview of the first page inside ForusTheme, with the navigation icon shown and no-op callbacks.
 */
@Preview
@Composable
private fun TokenOnboardingScreenPreviewStepOne() {
    ForusTheme {
        TokenOnboardingStep1(
            showBackButton = true,
            onNextClick = {},
            onBackClick = {},
        )
    }
}

/**
 * Preview of the second page inside ForusTheme. Its navigation icon is always present, and the
 * callbacks are no-ops.
 */
@Preview
@Composable
private fun TokenOnboardingScreenPreviewStepTwo() {
    ForusTheme {
        TokenOnboardingStep2(
            onNextClick = {},
            onBackClick = {},
        )
    }
}
