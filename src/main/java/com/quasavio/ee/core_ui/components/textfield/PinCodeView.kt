/*
 * Draws a PIN entry as a row of separate digit cells, all backed by one BasicTextField that holds
 * the whole code. Each edit is cut down to digits, at most digitCount of them, and passed to the
 * caller, who must pass it back as pinText. The decoration box then draws a cell for each position
 * with DigitView, which reads its character from pinText by index and borders the cell to be
 * filled next.
 */
package com.quasavio.ee.core_ui.components.textfield

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.quasavio.ee.core_ui.theme.ForusTheme
import com.quasavio.ee.core_ui.theme.plumInput

@Composable
fun PinCodeView(
    modifier: Modifier = Modifier,
    pinText: String,
    space: Dp = 8.dp,
    digitCount: Int = 6,
    shape: Shape = RoundedCornerShape(16.dp),
    onPinTextChange: (String) -> Unit
) {
    BasicTextField(
        value = pinText,
        onValueChange = { newText ->
            val numericText = newText.filter { it.isDigit() }
            onPinTextChange(numericText.take(digitCount))
        },
        modifier = modifier,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        decorationBox = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(space),
                verticalAlignment = Alignment.Top
            ) {
                // With digitCount 6, "123" focuses cell 3, and "123456" has length 6, coerced to
                // 5, so the last cell stays focused.
                repeat(digitCount) { index ->
                    // Highlight the next cell to fill, or the last one once all are filled
                    DigitView(
                        index = index,
                        pinText = pinText,
                        shape = shape,
                        focused = index == pinText.length.coerceIn(0, digitCount - 1)
                    )
                }
            }
        }
    )
}

@Composable
private fun DigitView(index: Int, pinText: String, focused: Boolean,shape: Shape) {

    // Only the focused cell gets the border; it is chained after background and size so it traces
    // the 44x60 cell.
    val modifier = if(focused) {
        Modifier
            .border(2.dp, MaterialTheme.colors.primary, shape)
    } else {
        Modifier
    }

    val char = when {
        // Cells past the typed text show an empty string, which also keeps pinText[index] in
        // bounds.
        index >= pinText.length -> ""
        else -> pinText[index].toString()
    }


    Box(
        modifier = Modifier
            .background(plumInput, shape)
            .size(44.dp, 60.dp)
            .then(modifier),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = char,
            color = MaterialTheme.colors.primary,
            style = MaterialTheme.typography.h6
        )
    }
}


@Preview(showBackground = true)
@Composable
private fun PinCodeViewPreview(){
    // An empty pinText shows six empty cells with the first one focused.
    ForusTheme {
        PinCodeView(
            pinText = "",
            onPinTextChange = {})
    }

}
