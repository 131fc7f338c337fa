/*
 * Builds the settings screen as a scrolling column of detection, sampling and camera settings,
 * together with a result dialog, an option button strip and a switch row used by such screens.
 * Each editable item reads a StateFlow from the settings view model. On change, it calls that
 * model's matching setter and then setToWorkDataSystemParams, so every edit is pushed on at once.
 * The sampling, upload and download buttons read the running view model's flags to choose icons
 * and behaviour, and launch their work in coroutines. Confirmation prompts go through one shared
 * DialogState and a show flag, both handed to the CustomAlertDialog placed after the layout.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalsavel.aisc_1_app.R
import com.zalsavel.aisc_1_app.TaskManager
import com.zalsavel.aisc_1_app.modelview.CustomAlertDialog
import com.zalsavel.aisc_1_app.modelview.DialogState
import com.zalsavel.aisc_1_app.modelview.ViewModelRunning
import com.zalsavel.aisc_1_app.modelview.ViewModelSet
import com.zalsavel.aisc_1_app.modelview.cls_log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// 设置页面：检测、采样、相机三组设置项，各项绑定到对应的 ViewModel
@Composable
fun SetWidget(modifier: Modifier = Modifier, state: SetWidgetState = remember { SetWidgetState() }) {
    cls_log("SetWidget recomposed")
    // Show flag for the single CustomAlertDialog at the bottom; the resample branch raises it
    // itself, and the upload and download handlers also receive it.
    val tag_showdialog = remember { mutableStateOf(false) } // 添加一个状态变量来跟踪对话框的显示状态
    // Holds the title, message and confirm action the dialog shows; the resample branch replaces
    // it as a whole before raising the show flag.
    val dialogState = remember { mutableStateOf(DialogState()) }
    // Uses the shared model from TaskManager, or a new instance when none is set there; that new
    // instance is not remembered across recompositions.
    val viewModel_set = TaskManager.viewModelSet ?: ViewModelSet()
    val viewModel_run = TaskManager.viewModelRunning ?: ViewModelRunning()
    // These three flags pick the icons, labels and branches of the sampling buttons; collecting
    // them here recomposes the screen whenever the running model changes any of them.
    val isUploading by viewModel_run.vm_isUploading.collectAsState()
    val isDownloading by viewModel_run.vm_isDownloading.collectAsState()
    val isSampling by  viewModel_run.vm_isSampling.collectAsState()

    // Takes the scroll state from the caller's SetWidgetState instead of remembering it locally,
    // so the position lives as long as that state object, even after this composable leaves the
    // composition.
    var scrollState = state.scrollState
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(end = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .padding(10.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {

                SplitLine("检测设置")
                // Threshold item with bounds 0f and 1f passed to SetItem_Edit; every change is
                // stored through the setter and then pushed with setToWorkDataSystemParams.
                SetItem_Edit(
                    "AI分数",
                    viewModel_set.vmdatas_ai_threshold, 0f, 1f,
                    "AI的分数阈值，值越大检测越严格",
                    onValueChange = {
                        viewModel_set.setAiThreshold(it)
                        viewModel_set.setToWorkDataSystemParams();
                    }
                )

                val detTypeOptions = viewModel_set.vmdatas_detmodel_type_list.collectAsState().value
                // The selected detection type is held as a number and converted with toInt to
                // index the dropdown; a selection writes the index back and pushes the parameters.
                val checkedIndex_detType = (viewModel_set.vmdatas_detmodel_type.collectAsState().value).toInt()
                SetItem_Dropdown(
                    "检测功能", options = detTypeOptions, index = checkedIndex_detType, "下拉选择配置项",
                    onOptionSelected = { index ->
                        // 处理选中的选项
                        cls_log("Selected option: $index, ")
                        viewModel_set.setDetmodelType(index)
                        viewModel_set.setToWorkDataSystemParams()
                    },
                )
                // The direction and algorithm groups exist only while the detection type is 0; for
                // example, choosing option 1 in the dropdown stores type 1 and this block drops
                // out on the next recomposition.
                if (viewModel_set.vmdatas_detmodel_type.collectAsState().value.toInt() == 0) {

                    val optionsList_A = viewModel_set.vmdatas_detmodel_1_direct_opt_list.collectAsState().value
                    val selectedIndex_A = (viewModel_set.vmdatas_detmodel_1_direct_opt.collectAsState().value).toInt()
                    // This group relies on the default title of ButtonGroups_SetItem; the tapped
                    // index is stored and pushed like the other settings.
                    ButtonGroups_SetItem(optionsList_A, selectedIndex_A,
                        onOptionSelected = { index ->
                            cls_log("选择的检测方向选项: $index")
                            viewModel_set.setDetmodel1DirectOpt(index)
                            viewModel_set.setToWorkDataSystemParams()
                        }
                    )


                    val optionsList_B = viewModel_set.vmdatas_detmodel_1_algorithm_list.collectAsState().value
                    val selectedIndex_B = (viewModel_set.vmdatas_detmodel_1_algorithm.collectAsState().value).toInt()
                    // Same pattern as the direction group, but with an explicit title and backed
                    // by the algorithm flows.
                    ButtonGroups_SetItem(optionsList_B, selectedIndex_B,
                        onOptionSelected = { index ->

                            cls_log("选择的算法选项: $index")
                            viewModel_set.setDetmodel1Algorithm(index)
                            viewModel_set.setToWorkDataSystemParams()
                        },
                        title = "检测算法"
                    )
                }



                SplitLine("采样设置")
                val tag_btn_stopSampling = "停止采样"
                val tag_btn_resample = "重新采样"
                // One button switches role on isSampling. While sampling, it stops at once.
                // Otherwise it first asks for confirmation, because resampling deletes samples
                // that were collected but not yet uploaded.
                SetItem_Button(
                    name = if (isSampling) tag_btn_stopSampling else tag_btn_resample,
                    painter = painterResource(
                        id = if (isSampling) R.drawable.stop_collect else R.drawable.set_collect

                    ),
                    working = isSampling,
                    label =if (isSampling) "停止采样,记录检测流程" else "重新采样,记录检测流程",
                    onClick = {
                        if (!isSampling) {
                            cls_log("on SetItem_Button $tag_btn_resample clicked")
                            // Only the confirm action launches resampleConfirm on the IO
                            // dispatcher, so nothing is deleted until the user confirms.
                            dialogState.value = DialogState(
                                title =  "提示",
                                message = "是否要重新采样，\n重新采样会删除之前采集但未上传的样本？",
                                onConfirm = {
                                    CoroutineScope(Dispatchers.IO).launch {
                                        resampleConfirm(viewModel_run)
                                    }
                                }
                            )
                            // Raised after dialogState is filled, so the dialog reads the new
                            // title, message and action.
                            tag_showdialog.value = true

                        }else{
                            // Stopping needs no prompt and runs on the IO dispatcher straight
                            // away.
                            CoroutineScope(Dispatchers.IO).launch {
                                stopSampling(viewModel_run)
                            }
                        }
                    }
                )
                val tag_btn_upload = "上传数据"
                SetItem_Button(
                    name = tag_btn_upload,
                    painter = painterResource(
                        id = if (isUploading) R.drawable.stop_remote_action else R.drawable.upload
                    ),
                    working = isUploading,
                    label = "将采集的样本,上传至服务器进行训练",
                    onClick = {
                        // 启动一个协程来处理异步操作
                        CoroutineScope(Dispatchers.Main).launch {
                            // Runs on the Main dispatcher. The Boolean flags are passed by value,
                            // so uploadSamples gets the values read when this button was last
                            // composed, together with the dialog state and show flag.
                            uploadSamples(isUploading, viewModel_run, isSampling, isDownloading, dialogState, tag_showdialog)
                        }
                    }
                )
                val tag_btn_download = "下载模型"
                SetItem_Button(
                    name = tag_btn_download,
                    painter = painterResource(
                        id = R.drawable.download
                    ),
                    working = isDownloading,
                    label = "下载检测模型,以进行检测",
                    onClick = {
                        CoroutineScope(Dispatchers.Main).launch {
                            // The argument order differs from uploadSamples: the view model comes
                            // first, then isDownloading, isSampling and isUploading.
                            downloadModel(viewModel_run, isDownloading, isSampling, isUploading, dialogState, tag_showdialog)
                        }
                    }
                )

                SplitLine("相机设置")
                // The switch mirrors vmdatas_c_auto_exposure; each toggle is stored and then
                // pushed like the other settings.
                SetItem_Switch(
                    "自动曝光",
                    viewModel_set.vmdatas_c_auto_exposure,"是否开启自动曝光",
                    onChecked = {
                        viewModel_set.setCAutoExposure(it)
                        viewModel_set.setToWorkDataSystemParams()
                    }
                )
                // Exposure time in milliseconds, with bounds 0f and 10000f passed to the edit
                // item.
                SetItem_Edit(
                    "曝光时间",
                    viewModel_set.vmdatas_c_exposure_time, 0f, 10000f,
                    "相机曝光时间，单位：ms",
                    onValueChange = {
                        viewModel_set.setCExposureTime(it)
                        viewModel_set.setToWorkDataSystemParams()
                    }
                )
                // Gain with bounds 0f and 1000f; the value is stored and pushed on every change.
                SetItem_Edit(
                    "增益调节",
                    viewModel_set.vmdatas_c_adjust_plus, 0f, 1000f,
                    "相机增益调节",
                    onValueChange = {
                        viewModel_set.setCAdjustPlus(it)
                        viewModel_set.setToWorkDataSystemParams()
                    }
                )

                // Sampling interval in milliseconds, stored and pushed through the settings model
                // like the other fields.
                SetItem_Edit(
                    "采样间隔",
                    viewModel_set.vmdatas_hi_sampling_interval, 100f, 0f,
                    "采集样本时, 每次采集的间隔时间, 单位为毫秒",
                    onValueChange = {
                        viewModel_set.setHiSamplingInterval(it)
                        viewModel_set.setToWorkDataSystemParams()
                    }
                )

                // Maximum recording time with bounds 0f and 60f; the overwrite described in the
                // label is not handled on this screen.
                SetItem_Edit(
                    "采样最长时间",
                    viewModel_set.vmdatas_hi_sampling_maxtime, 0f, 60f,
                    "采集样本时，最长的记录时间，如果超出这个时间长度，会循环覆盖。",
                    onValueChange = {
                        viewModel_set.setHiSamplingMaxtime(it)
                        viewModel_set.setToWorkDataSystemParams()
                    }
                )

            }

        }

    }
    // onDismissRequest receives a Boolean from CustomAlertDialog and writes it straight into the
    // show flag, which is how the dialog closes.
    CustomAlertDialog(
        showDialog = tag_showdialog.value,  // 使用状态变量传递显示状态
        onDismissRequest = {
            tag_showdialog.value = it
        },
        dialogState = dialogState.value  // 传递当前的 DialogState
    )
}

/**
 * Shows an alert only while showResultDialog is true. success picks the title text and colours
 * both title and message green, otherwise red. The confirm button and an outside dismissal both
 * call onDismissRequest, so the caller must clear its flag there for the dialog to go away.
 */
@Composable
fun ResultDialog(
    showResultDialog: Boolean,
    cancelText: String = "确定",
    resultMessage: String,
    success: Boolean,
    onDismissRequest: () -> Unit,
) {
    if (showResultDialog) {
        AlertDialog(
            onDismissRequest = onDismissRequest,
            title = {
                Text(text = if (success) "成功" else "失败", color = if (success) Color.Green else Color.Red)
            },
            text = { Text(text = resultMessage, color = if (success) Color.Green else Color.Red) },
            confirmButton = {
                Button(onClick = onDismissRequest) {
                    Text("知道了")
                }
            },
            dismissButton = {}
        )
    }
}

/**
 * Draws a row of outlined option buttons, each with its index beneath it, plus a line naming the
 * current choice. A click updates the local selection for an immediate highlight and reports the
 * index through onOptionSelected.
 */
@Composable
fun ButtonGroups_SetItem(
    options: List<String> ,
    options_listIndex: Int ,
    onOptionSelected: (Int) -> Unit,
    title: String = "检测方向"
) {
    val scrollState = rememberScrollState()
    var selectedIndex by remember { mutableIntStateOf(options_listIndex) }
    // Overwritten on every recomposition, so the caller's index always wins. For example, if the
    // flow still holds 0 after a tap on 2, the next recomposition moves the highlight back to 0.
    selectedIndex = options_listIndex

    @Composable
    fun CustomButton(text: String, level: Int, isSelected: Boolean, onClick: () -> Unit) {
        val outlinedButtonColors = if (isSelected) {
            ButtonDefaults.outlinedButtonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.secondary,
                disabledContainerColor = Color.Gray.copy(alpha = 0.7f),
                disabledContentColor = Color.LightGray
            )
        } else {
            ButtonDefaults.outlinedButtonColors(
                containerColor = Color.Transparent,
                contentColor = Color.Gray
            )
        }

        Column(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .clickable { onClick() },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            OutlinedButton(
                onClick = onClick,
                shape = RoundedCornerShape(0.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 1.dp),
                colors = outlinedButtonColors,
                modifier = Modifier.height(28.dp)
            ) {
                Text(
                    text = text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Text(
                text = level.toString(),
                fontSize = 9.sp,
                color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Gray,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }

    Column(
        modifier = Modifier
            .padding(8.dp)
    ) {
        Text(text = title)
        BoxWithConstraints(modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp)) {
            val availableWidth = maxWidth
            val buttonWidth = availableWidth / options.size
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(scrollState),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The list position is both the number shown under each button and the value
                // handed back, so option order must match the indices the settings model expects.
                options.forEachIndexed { index, option ->
                    CustomButton(
                        text = option,
                        level = index,
                        isSelected = index == selectedIndex,
                        onClick = {
                            selectedIndex = index
                            onOptionSelected(index)

                        }
                    )
                }
            }
        }
        // getOrNull shows None when the index falls outside the list, such as with an empty option
        // list.
        Text(
            text = "选择的$title: ${options.getOrNull(selectedIndex) ?: "None"}",
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

/**
 * Shows a titled switch with a one-line grey description. Local state is overwritten with the flow
 * value on every recomposition. A toggle updates that state immediately and then calls the
 * optional onChecked.
 */
@Composable
fun SetItem_Switch(
    name: String,
    value: StateFlow<Boolean>,
    desc: String,
    onChecked: ((Boolean) -> Unit)? = null
) {
    val value by value.collectAsState()
    // 定义状态变量来跟踪开关的状态
    val isChecked = remember { mutableStateOf(false) }
    // Copying the flow value each time means a toggle that onChecked does not store reverts on the
    // next recomposition.
    isChecked.value = value
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // 显示配置的名称和描述
        Text(
            text = name,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            modifier = Modifier.padding(start = 4.dp),
            overflow = TextOverflow.Ellipsis,
            fontSize = 18.sp  // 设置标题字体大小为18sp
        )
        Text(
            text = desc,
            style = MaterialTheme.typography.bodyLarge,
            color = Color.Gray, // 设置描述的字体颜色为灰色
            maxLines = 1,
            modifier = Modifier.padding(start = 4.dp),
            overflow = TextOverflow.Ellipsis,
        )

        // Switch 开关
        Switch(
            checked = isChecked.value,
            onCheckedChange = {
                isChecked.value = it
                onChecked?.invoke(it)
                cls_log("on SetItem_Switch $name is ${if (it) "checked" else "unchecked"}")
            },
            modifier = Modifier.padding(start = 16.dp)
        )
    }
}
