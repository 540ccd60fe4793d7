/*
 * Builds the sign-up splash screen in Jetpack Compose: a fixed-height rounded header with a logo
 * and an image, above a scrollable body that holds a highlighted title, a phone number entry and a
 * sentence with clickable terms and privacy links. SplashScreen keeps no state of its own. The
 * caller supplies the country code, the phone field state and every callback, and these pass down
 * through Content to PhoneNumberInput and Description. Description tags the two link phrases with
 * string annotations, and its click handler looks those tags up at the tapped character to pick
 * which callback runs.
 */
package com.quasavio.ee.account.ui.sign_up

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quasavio.ee.account.R as AccountR
import com.quasavio.ee.account.components.PhoneNumberInput
import com.quasavio.ee.core_ui.R
import com.quasavio.ee.core_ui.extensions.getBodySmall
import com.quasavio.ee.core_ui.extensions.getTitleLarge
import com.quasavio.ee.core_ui.extensions.getTitleMedium
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.plumInput
import com.quasavio.ee.core_ui.theme.primary
import com.quasavio.ee.core_ui.theme.secondary
import com.quasavio.ee.core_ui.util.asAnnotatedString
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow

import kotlinx.coroutines.flow.MutableStateFlow

@Composable
fun SplashScreen(
    countryCode: String,
    phoneNumberState: TextFieldUiState,
    onCountryCodeClick: () -> Unit,
    onNavigateNext: () -> Unit,
    onTermsOfUseClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Header()
        // weight(1f) gives Content all the height left under the 362dp header, so only the body
        // scrolls while the header stays in place.
        Content(
            modifier = Modifier.weight(1f),
            countryCode = countryCode,
            phoneNumberState = phoneNumberState,
            onCountryCodeClick = onCountryCodeClick,
            onNavigateNext = onNavigateNext,
            onTermsOfUseClick = onTermsOfUseClick,
            onPrivacyPolicyClick = onPrivacyPolicyClick
        )
    }
}

@Composable
private fun Header() {
    // The header is a fixed 362dp tall, whatever the screen size, and only its bottom corners are
    // rounded, by 44dp each.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(362.dp)
            .background(
                color = plumInput,
                shape = RoundedCornerShape(
                    bottomStart = 44.dp,
                    bottomEnd = 44.dp
                )
            )
    ) {
        // The padding is applied before size, so the 12dp and 30dp gaps sit outside the 117x51dp
        // logo box in the top-end corner.
        Image(
            painter = painterResource(id = R.drawable.ic_logo_icon_text),
            contentDescription = "logo",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(
                    top = 12.dp,
                    end = 30.dp
                )
                .size(117.dp, 51.dp)
        )

        // This image has no content description, so accessibility services skip it. It is the
        // later child of the Box, so it is drawn over the logo wherever the two overlap.
        Image(
            painter = painterResource(id = AccountR.drawable.img_splash_car_temp),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
        )
    }
}

@Composable
private fun Content(
    modifier: Modifier = Modifier,
    countryCode: String,
    phoneNumberState: TextFieldUiState,
    onCountryCodeClick: () -> Unit,
    onNavigateNext: () -> Unit,
    onTermsOfUseClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    // Modifier order matters here: fillMaxSize takes the weighted slot first, and verticalScroll
    // then lets the children run taller than that slot.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Title(modifier = Modifier.padding(vertical = 8.dp))
        Column(
            modifier = Modifier.padding(
                horizontal = 38.dp,
                vertical = 8.dp
            ),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.auth_number_title),
                color = primary,
                style = MaterialTheme.typography.getTitleMedium()
            )
            // remember keeps one FocusRequester across recompositions, so PhoneNumberInput
            // receives the same instance every time.
            val focusRequester = remember {
                FocusRequester()
            }
            // Tapping the phone number goes straight to onNavigateNext through onPhoneNumberClick.
            PhoneNumberInput(
                focusRequester = focusRequester,
                countryCode = countryCode,
                numberState = phoneNumberState,
                onCountryCodeClick = onCountryCodeClick,
                onPhoneNumberClick = onNavigateNext
            )
        }
        Description(
            modifier = Modifier.padding(vertical = 8.dp),
            onTermsOfUseClick = onTermsOfUseClick,
            onPrivacyPolicyClick = onPrivacyPolicyClick
        )
    }
}

@Composable
private fun Title(modifier: Modifier = Modifier) {
    // The full title, its highlighted part and a SpanStyle in the secondary colour are passed to
    // asAnnotatedString. Text outside any such span keeps MaterialTheme.colors.primary.
    Text(
        text = stringResource(id = R.string.auth_splash_title)
            .asAnnotatedString(
                stringResource(id = R.string.auth_splash_title_highlighted_part),
                "",
                "",
                SpanStyle(color = secondary)
            ),
        color = MaterialTheme.colors.primary,
        style = MaterialTheme.typography.getTitleLarge().copy(
            fontSize = 30.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 36.sp
        ),
        textAlign = TextAlign.Center,
        modifier = modifier
    )
}

@Composable
private fun Description(
    modifier: Modifier = Modifier,
    onTermsOfUseClick: () -> Unit,
    onPrivacyPolicyClick: () -> Unit
) {
    // The two link strings must appear verbatim inside fullText. Otherwise split finds nothing and
    // the sentence renders with no links.
    val fullText = stringResource(id = R.string.auth_splash_desc)
    val termsOfUse = stringResource(id = R.string.auth_splash_desc_terms_of_use)
    val privacyPolicy = stringResource(id = R.string.auth_splash_desc_privacy_policy)

    val annotatedString = buildAnnotatedString {
        // Split around both link texts so each one can be underlined and tagged for clicks
        val parts = fullText.split(termsOfUse, privacyPolicy)
        val underlineStyle = SpanStyle(textDecoration = TextDecoration.Underline)

        // split always returns at least one element, so parts[0] is safe. For example, "Read A and
        // B." split on A and B gives ["Read ", " and ", "."], size 3.
        append(parts[0])

        // A size above 1 means a link phrase was found. The first gap is always tagged
        // terms_of_use, so the resources must put the terms phrase before the privacy phrase.
        if (parts.size > 1) {
            pushStringAnnotation(tag = "terms_of_use", annotation = termsOfUse)
            withStyle(style = underlineStyle) {
                append(termsOfUse)
            }
            // pop closes the annotation, so the text appended next is not clickable.
            pop()
            append(parts[1])
        }

        // This block runs only when both phrases were found. With only one phrase, parts has size
        // 2 and just the terms tag is added.
        if (parts.size > 2) {
            pushStringAnnotation(tag = "privacy_policy", annotation = privacyPolicy)
            withStyle(style = underlineStyle) {
                append(privacyPolicy)
            }
            pop()
            append(parts[2])
        }
    }

    // onClick receives the offset of the tapped character. Both lookups run on each tap, and a tap
    // outside the tagged ranges matches neither.
    ClickableText(
        text = annotatedString,
        modifier = modifier.padding(horizontal = 38.dp),
        style = MaterialTheme.typography.getBodySmall().copy(
            color = primary,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        ),
        onClick = {
            annotatedString.getStringAnnotations(tag = "terms_of_use", start = it, end = it)
                .firstOrNull()?.let {
                    // The matched annotation itself is ignored. Only its presence at the offset
                    // decides that the terms callback runs.
                    onTermsOfUseClick()
                }

            annotatedString.getStringAnnotations(tag = "privacy_policy", start = it, end = it)
                .firstOrNull()?.let {
                    onPrivacyPolicyClick()
                }
        }
    )
}

@Preview
@Composable
private fun SplashScreenPreview() {
    // remember keeps one TextFieldUiState across preview recompositions, seeded with a sample
    // number through cMutableStateFlow.
    val phoneNumber = remember {
        TextFieldUiState(
            text = cMutableStateFlow(MutableStateFlow("51234567"))
        )
    }
    // ForusTheme wraps the screen so the colours and typography it reads from the theme resolve in
    // the preview.
    ForusTheme {
        SplashScreen(
            countryCode = "+372",
            phoneNumberState = phoneNumber,
            onCountryCodeClick = { },
            onNavigateNext = { },
            onTermsOfUseClick = { },
            onPrivacyPolicyClick = { }
        )
    }
}
