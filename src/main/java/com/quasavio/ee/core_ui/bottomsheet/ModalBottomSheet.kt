package com.quasavio.ee.core_ui.bottomsheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

object ForusBottomSheetDefaults {

    /**
     * Only the top corners are rounded, with the same 20dp radius as the theme's large shape.
     */
    val Shape: Shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)

    val ContainerColor = Color.White

    @Composable
    fun DragHandle() {
        BottomSheetHandlebar(modifier = Modifier.padding(top = 12.dp, bottom = 8.dp))
    }
}

/**
 * ModalBottomSheet with the app's shape, white container and grey handlebar. Pass dragHandle = null
 * for a sheet without a handle.
 */
@Composable
fun ForusModalBottomSheet(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberModalBottomSheetState(),
    dragHandle: @Composable (() -> Unit)? = ComposableSingletonsModalBottomSheetKt.defaultDragHandle,
    content: @Composable ColumnScope.() -> Unit,
) {
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        shape = ForusBottomSheetDefaults.Shape,
        containerColor = ForusBottomSheetDefaults.ContainerColor,
        dragHandle = dragHandle,
        content = content,
    )
}
