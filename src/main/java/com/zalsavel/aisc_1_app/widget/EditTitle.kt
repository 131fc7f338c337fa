/*
 * Shows the project title as an editable text field beside a logo, and reports the edited title to
 * the caller when the field loses focus. The shown title comes from the shared view model's
 * project-name flow, is copied into local state for editing, and is overwritten whenever the flow
 * emits a new name. Pressing Done or entering a newline clears focus, and that focus loss is what
 * triggers the save. RunLabelItem is a separate read-only row that pairs a label with a value.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalsavel.aisc_1_app.R
import com.zalsavel.aisc_1_app.TaskManager
import com.zalsavel.aisc_1_app.modelview.ViewModelSet

@Composable
fun EditTitle(cacheTitle: String, onSaveChange: ((String) -> Unit)) {
    // Reads the name from TaskManager's view model set, or from the flow of a new ViewModelSet
    // when none is set, so the field always has a flow to observe.
    val vmdatas_name by (TaskManager.viewModelSet ?: ViewModelSet()).vmdatas_projectname.collectAsState()
    // remember keeps only the first emitted name; later names arrive through the effect below.
    val cache_title = remember {
        mutableStateOf(vmdatas_name)
    }

    // Keyed on the emitted name, so a new name from the flow replaces any unsaved local edit,
    // while recompositions with the same name leave the edit alone.
    LaunchedEffect(vmdatas_name) {
        cache_title.value = vmdatas_name
    }

    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // The first focus callback comes from attaching the field; it only arms the save logic
    val shouldFetchData = remember{ mutableStateOf(false) }

    val keyboardController = LocalSoftwareKeyboardController.current

    val interactionSource = remember {
        MutableInteractionSource() // 获取交互源
    }

    val isFocused by interactionSource.collectIsFocusedAsState() // 监听焦点变化

    Row (verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        val painter = painterResource(R.drawable.set_logo)
        Image(painter = painter, contentDescription = "Image")
        Spacer(modifier = Modifier.width(16.dp))

        BasicTextField(
            value = cache_title.value,
            onValueChange = {
                if (it.contains("\n")) {
                    // A newline counts as a request to finish editing: the text holding it is
                    // dropped and focus is cleared, which leads to the save in onFocusChanged.
                    focusRequester.freeFocus()
                    focusManager.clearFocus()
                } else {
                    // Only newline-free input reaches the local copy, so the saved title never
                    // contains a line break.
                    cache_title.value = it
                }
            },
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester)
                .onFocusChanged { focusState ->
                    if (shouldFetchData.value == false){
                        // Arms the flag without saving, so attaching the field never reports the
                        // unchanged title.
                        shouldFetchData.value = true
                    }else{
                        //当点击别的框的时候（别的组件获取焦点，触发这个回调），这里要保存修改
                        if (!focusState.isFocused) {
                            // Runs on every later loss of focus, whether from Done, a newline or
                            // another component taking focus, and passes the current local text
                            // even if it is unchanged.
                            onSaveChange(cache_title.value)
                        }
                    }
                },

            textStyle = TextStyle(
                color = androidx.compose.ui.graphics.Color.White,
                fontSize = 30.sp
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    focusManager.clearFocus()
                }
            ),
            singleLine = true,
            // 使用交互源
            interactionSource = interactionSource,
        )
    }
}

@Composable
fun RunLabelItem(title:String, content: String){
    // SpaceBetween has no effect here because the weighted spacer at the end takes all the free
    // width.
    Row (verticalAlignment = androidx.compose.ui.Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()){
        Text(
            text = "$title: ",
            color = androidx.compose.ui.graphics.Color.White,
            fontSize = 15.sp,
            modifier = Modifier.wrapContentWidth(androidx.compose.ui.Alignment.Start)
        )
        // Keeps at least 16 dp between the label and its value.
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = content,
            color = androidx.compose.ui.graphics.Color.White,
            fontSize = 15.sp,
            modifier = Modifier.wrapContentWidth(androidx.compose.ui.Alignment.Start)
        )
        // Takes the remaining width, so the label and value stay together at the start of the row.
        Spacer(modifier = Modifier.weight(1f))

    }
}
