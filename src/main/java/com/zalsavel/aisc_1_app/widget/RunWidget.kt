/*
 * Shows a scrollable panel with a button that clears the detection count and a label with the
 * current result total from the running view model. Clicking the button first fills a DialogState
 * with a confirmation message and a confirm action, then sets dialogShow so CustomAlertDialog
 * opens. The dialog reports visibility changes back through its callback. The column and the
 * scroll indicators share one scroll state kept in RunWidgetState.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalsavel.aisc_1_app.R
import com.zalsavel.aisc_1_app.TaskManager
import com.zalsavel.aisc_1_app.modelview.cls_log
import com.zalsavel.aisc_1_app.modelview.CustomAlertDialog
import com.zalsavel.aisc_1_app.modelview.DialogState
import com.zalsavel.aisc_1_app.modelview.ViewModelRunning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun RunWidget(
    modifier: Modifier = Modifier,
    state: RunWidgetState = remember { RunWidgetState() }
) {

    cls_log("RunWidget recomposed")

    //对话框 是否显示
    var dialogShow by remember{ mutableStateOf(false) }
    var dialogState by remember {
        mutableStateOf(DialogState())
    }

    // When TaskManager holds no view model, a new ViewModelRunning is used, so the total comes
    // from that instance and not from a shared one.
    val viewModelRunning = TaskManager.viewModelRunning ?: ViewModelRunning()
    //获取作业结果总数
    val result_total by viewModelRunning.vm_resultRecordTotal.collectAsState()

    // The same state drives the column's verticalScroll and ScrollIndicators, so the indicators
    // follow the content position.
    val scrollState = state.scrollState

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .padding(10.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {

            SetItem_Button("清除计数",painterResource(R.drawable.set_clear),false,"清除当前检测计数") {
                cls_log("on SetItem_Button 清除计数 clicked")
                dialogState = DialogState(false,"提示","是否确认清零当前的检测计数？") {
                    // The scope is created here rather than taken from the composition, so
                    // clearing runs on IO and is not cancelled when the widget leaves. Its
                    // completion callback is empty.
                    CoroutineScope(Dispatchers.IO).launch {
                        clearCount{
                        }
                    }
                }
                //可见对话框
                dialogShow = true
            }

            // The label updates each time vm_resultRecordTotal emits, since that value is read
            // through collectAsState.
            RunLabelItem(title = "当前检测结果", content = result_total.toString())
        }

        //滚动指示条
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {

            // The indicators sit in a full-size Box drawn over the column inside the outer Box.
            ScrollIndicators(scrollState = scrollState)
        }

        //对话框
        CustomAlertDialog(showDialog = dialogShow,
            { newShowState -> dialogShow = newShowState },
            dialogState = dialogState)
    }
}
