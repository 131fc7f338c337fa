/*
 * Shows a numeric settings value as tappable text that turns into a single-line TextField when
 * tapped. While editing, only numbers within the given bounds (or empty, "+" or "-") are accepted.
 * When the field loses focus, the value is clamped and tidied, reported through onValueChange, and
 * the row goes back to plain text. The file-level current_editable holds "Edit" plus the name of
 * the row being edited, so a row composed again with that name starts in edit mode. The StateFlow
 * overload copies the flow's value into state and hands it to the String overload.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalsavel.aisc_1_app.TaskManager
import com.zalsavel.aisc_1_app.modelview.ViewModelSet
import com.zalsavel.aisc_1_app.ui.theme.D_Color_Press
import kotlinx.coroutines.flow.StateFlow

/**
 * Shared by every SetItem_Edit in the process; holds "Edit" plus a name, or null when no row is
 * being edited.
 */
private var current_editable: String? = null

private fun disableCurrentEdit() {
    current_editable = null
}

private fun activateEdit(name: String) {
    current_editable = name
}

/**
 * True only when tag plus name matches the stored key; for example, name "Volume" and tag "Edit"
 * match "EditVolume".
 */
private fun verifyName(name: String?, tag: String): Boolean {
    return current_editable == "$tag$name"
}

@Composable
fun SetItem_Edit(
    name: String,
    input_value: String?,
    suffix: String = "",
    hint: String = "",
    lowerBound: Float = Float.MIN_VALUE,
    upperBound: Float = Float.MAX_VALUE,
    onValueChange: (String) -> Unit = {},
) {
    val text = rememberSaveable { mutableStateOf(input_value ?: "") } // 保存编辑的临时文本
    val editText = rememberSaveable { mutableStateOf(text.value) } // 保存编辑的临时文本
    // Stays false until the TextField's first focus callback, so that first event is not taken as
    // losing focus.
    val hasFocusChanged = remember { mutableStateOf(false) }
    val isEditing = rememberSaveable { mutableStateOf(verifyName(name, "Edit")) } // 是否处于编辑状态
    val focusRequester = remember { FocusRequester() }
    // The key is the remembered state object, not its value, so this effect runs only when the
    // composable enters composition.
    LaunchedEffect(hasFocusChanged) {
        if (isEditing.value) {
            focusRequester.requestFocus() // 自动请求焦点以激活光标
        }
        hasFocusChanged.value = false
    }
    // Any text that does not parse gives NaN, which is in no range and is rejected unless it is
    // empty, "+" or "-"; with bounds 0..100, typing "150" keeps the previous text.
    if (isEditing.value) {
        // 显示可编辑的TextField
        TextField(
            value = editText.value,
            onValueChange = { newText ->
                editText.value =
                    if ((newText.toFloatOrNull() ?: Float.NaN) in lowerBound..upperBound || newText == "" || newText == "+" || newText == "-") newText else editText.value
            },
            singleLine = true,
            textStyle = androidx.compose.ui.text.TextStyle(
                fontSize = 16.sp,
                color = Color.White
            ), // 设置字体大小
            modifier = Modifier
                .fillMaxWidth()
                .background(D_Color_Press, RoundedCornerShape(0.dp))
                .focusRequester(focusRequester) // 允许TextField接收焦点
                .onFocusChanged {
                    // The first callback sets the flag only, and clicking resets it to false, so
                    // each edit skips one event.
                    if (!hasFocusChanged.value) {
                        hasFocusChanged.value = true
                    } else if (!it.isFocused) {
                        // 失去焦点后退出编辑模式
                        editText.value = editText.value.toFloatOrNull()?.let {
                            // The value is clamped and tidied; with bounds 0..100, "150" becomes
                            // "100", "12.0" becomes "12" and "2.50" becomes "2.5".
                            when {
                                it < lowerBound -> lowerBound.toInt().toString()
                                it > upperBound -> upperBound.toInt().toString()
                                it % 1 == 0f -> it.toInt().toString()
                                else -> it.toString()
                            }
                        } ?: lowerBound.toInt().toString()

                        // Text that does not parse, such as "" or "-", becomes lowerBound.toInt()
                        // before it is reported here.
                        onValueChange(editText.value)
                        // Leaves edit mode and clears the shared key, so this row is not restored
                        // into edit mode later.
                        isEditing.value = false
                        disableCurrentEdit()
                    }
                },
        )
    } else {
        // 显示不可编辑的Text
        Text(
            text = input_value?.ifEmpty { hint }
                ?.let { if (it == "null") { hint } else { "$it$suffix" } }
                ?: hint,
            color = if (input_value?.ifEmpty { hint }.isNullOrEmpty()) Color.Gray else Color.White,
            fontSize = 16.sp,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = {
                        activateEdit("Edit$name")
                        isEditing.value = true
                        hasFocusChanged.value = false
                        editText.value = input_value ?: ""
                    },
                    role = Role.Button,
                    indication = LocalIndication.current,
                    interactionSource = remember { MutableInteractionSource() }
                ) // 启用水波纹效果
                .padding(vertical = 8.dp, horizontal = 16.dp),
        )
    }
}

/**
 * Holds the flow's value in saveable state and delegates display and editing to the String
 * overload.
 */
@Composable
fun SetItem_Edit(
    name: String,
    input_value: StateFlow<String>,
    suffix: String = "",
    hint: String = "",
    lowerBound: Float = Float.MIN_VALUE,
    upperBound: Float = Float.MAX_VALUE,
    onValueChange: (String) -> Unit = {},
) {
    var text by rememberSaveable { mutableStateOf(input_value.value) }
    val focusRequester = remember { FocusRequester() }
    // Reads the flow's current value during composition, so text changes only when a recomposition
    // sees a different value.
    LaunchedEffect(input_value.value) {
        text = input_value.value // 当 StateFlow 的值改变时更新 UI
    }
    SetItem_Edit(
        name = name,
        input_value = text,
        suffix = suffix,
        hint = hint,
        lowerBound = lowerBound,
        upperBound = upperBound
    ) {
        // Passes the normalized text from focus loss on to the caller.
        onValueChange(it)
    }
}
