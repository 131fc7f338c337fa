/*
 * Provides a labelled numeric input row for settings. The composable mirrors a StateFlow string
 * into local edit text, filters keystrokes to non-negative decimals with at most three fraction
 * digits, and reports a value to the caller only when focus leaves the field. onFocusChangedEdit
 * performs that commit: it runs from the field's focus callbacks, uses the shared isEditing flag
 * to tell a real end of editing from other unfocused events, and writes clamped, normalised text
 * back into the same editText before calling onValueChange. Focus can be dropped by the Done key
 * or by a tap anywhere on the row.
 */
package com.zalsavel.aisc_1_app.widget

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalsavel.aisc_1_app.TaskManager
import com.zalsavel.aisc_1_app.modelview.ViewModelSet
import com.zalsavel.aisc_1_app.ui.theme.D_Color_MainBGC
import com.zalsavel.aisc_1_app.ui.theme.D_Color_Press
import kotlinx.coroutines.flow.StateFlow

/**
 * Keystrokes change only local state; onValueChange runs once per edit session, on focus loss,
 * with text already clamped to minValue..maxValue.
 */
@SuppressLint("UnrememberedMutableState")
@Composable
fun SetItem_Edit(
    name: String, input_value: StateFlow<String>,
    minValue: Float = 0f, maxValue: Float = 1e4f,label:String="",
     onValueChange: (String) -> Unit
) {
    val cacheName by input_value.collectAsState()
    // Local copy seeded from the flow, so typing does not write upstream until commit.
    val editText = remember { mutableStateOf(cacheName) }

    // Keyed on the collected value, so each new upstream string replaces any uncommitted text; an
    // upstream value equal to the previous one does not relaunch.
    LaunchedEffect(cacheName) {
        // keep the edited text in sync with the latest input value
        editText.value = cacheName
    }
    val focusRequester = remember { FocusRequester() }


    val focusManager = LocalFocusManager.current
    // Remembered across recompositions so the focus callback can tell whether a focus-gain
    // happened before a focus-loss.
    val isEditing =  remember { mutableStateOf(false) }
    // Shared by the text field and its decoration box so the outline reacts to the same focus
    // state as the input.
    val interactionSourceEdit = remember { MutableInteractionSource() }
    val interactionSourceSet = remember { MutableInteractionSource() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Drives the focused border colour in the decoration box below.
    val isFocused by interactionSourceEdit.collectIsFocusedAsState() // Observe focus state
    // A tap on the row clears focus and hides the keyboard, which triggers the same commit path as
    // Done.
    Row(modifier = Modifier.pointerInput(Unit) {
        detectTapGestures(
            onTap = {
                focusManager.clearFocus()
                keyboardController?.hide()
            }
        )
    }, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
    ) {
        SetLabelItem(name,label)
        Spacer(modifier = Modifier.width(16.dp))

        // The filter only assigns accepted text, so a rejected keystroke leaves the previous text
        // unchanged. For example, "12.345" passes but "12.3456", "-1" or "1e3" do not. A lone "."
        // is allowed while typing and becomes minValue at commit.
        BasicTextField(
            value = editText.value,
            onValueChange = { newValue ->
                // cho phep nhap duy nhat la 1 so
                if(newValue.isEmpty())
                    editText.value = ""
                else
                if(newValue.isNotEmpty() && newValue.matches(Regex("^\\d*\\.?\\d{0,3}$")))
                    editText.value = newValue
            },
            modifier = Modifier
                .focusRequester(focusRequester)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null // Disable ripple effect
                )
                { focusRequester.requestFocus() }
                .onFocusChanged { focusState ->
                    onFocusChangedEdit(maxValue, minValue, onValueChange, isEditing, editText, focusState)
                }
                .wrapContentWidth(Alignment.Start)
                .height(ButtonDefaults.MinHeight)
                .width(ButtonDefaults.MinHeight * 3),

            readOnly = false,
            textStyle = TextStyle(color = Color.White, fontSize = 20.sp),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = {
                focusManager.clearFocus()
            }),
            singleLine = true,
            interactionSource = interactionSourceEdit,
            decorationBox = {
                OutlinedTextFieldDefaults.DecorationBox(
                    value = editText.value,
                    innerTextField = it, enabled = true,
                    singleLine = true,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSourceEdit,
                    isError = false,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = if (isFocused) D_Color_Press else D_Color_MainBGC,
                        unfocusedBorderColor = D_Color_MainBGC,
                        focusedLabelColor = Color.White,
                        unfocusedLabelColor = Color.White,
                        cursorColor = Color.White,
                    ),
                    contentPadding = PaddingValues(5.dp,0.dp,5.dp,0.dp)

                )
            },
        )
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Focus gained starts editing; focus lost ends it and commits the text held to the bounds; text
 * that does not parse (empty, ".") becomes the lower bound. A max below the min (as 0 given for
 * 采样间隔) sets no upper bound.
 */
fun onFocusChangedEdit(
    maxValue: Float,
    minValue: Float,
    onValueChange: (String) -> Unit,
    isEditing: MutableState<Boolean>,
    editText: MutableState<String>,
    focusState: FocusState
) {
    // Gaining focus only marks the session as open; nothing is committed.
    if (focusState.isFocused) {
        isEditing.value = true
        return
    }
    // An unfocused callback with no open session returns without touching the text or calling
    // onValueChange.
    if (!isEditing.value) return
    isEditing.value = false
    // For example, "" or "." with minValue 0 gives 0f.
    val value = editText.value.toFloatOrNull() ?: minValue
    // With the default bounds 0 and 1e4, "12000" becomes 10000f and "2.5" stays 2.5f.
    val bounded = if (maxValue < minValue) value.coerceAtLeast(minValue) else value.coerceIn(minValue, maxValue)
    // Whole numbers drop the fraction so 10000f shows as "10000" rather than "10000.0", while 2.5f
    // stays "2.5".
    editText.value = if (bounded % 1 == 0f) bounded.toInt().toString() else bounded.toString()
    // The caller receives exactly the text now shown in the field.
    onValueChange(editText.value)
}
