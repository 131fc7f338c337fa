/*
 * Hosts the main tabbed area: a project-name editor on top, an animated switch between the running
 * and settings screens, and a two-entry tab bar below. The shown tab is a string key, "running" or
 * "setting", driven by the detecting flag. Both screens' state objects are remembered here so they
 * outlast each switch. Two previews render the whole tab host and a sample option group.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.spring
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.zalsavel.aisc_1_app.R
import com.zalsavel.aisc_1_app.TaskManager
import com.zalsavel.aisc_1_app.modelview.ViewModelRunning
import com.zalsavel.aisc_1_app.modelview.ViewModelSet
import com.zalsavel.aisc_1_app.modelview.cls_log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Preview for the setting widget.
 */
@Preview()
@Composable
fun SetWidgetPreview(){
    TablesWidget()
}

@Preview()
@Composable
fun ButtonGroupsPreview(){
    ButtonGroups_SetItem(options = listOf("选项1", "选项2", "选项3"), options_listIndex = 0, onOptionSelected = {})
}

@Composable
fun TablesWidget(modifier: Modifier = Modifier){

    val viewModelrunning  = TaskManager.viewModelRunning ?: ViewModelRunning()
    val viewModelset      = TaskManager.viewModelSet     ?: ViewModelSet()
    val isDetecting by viewModelrunning.vm_isDetecting.collectAsState()
    // The initial tab comes from isDetecting; within this function, only the effect below
    // reassigns it afterwards.
    var selected_model by remember { mutableStateOf(if (isDetecting) "running" else "setting") }
    val projectname by viewModelset.vmdatas_projectname.collectAsState()
    // 创建状态对象用于管理UI状态
    val runWidgetState = remember { RunWidgetState() }
    // Remembered here, not inside the tabs, so each screen's state survives AnimatedContent
    // removing the hidden tab.
    val setWidgetState = remember { SetWidgetState() }
    // 当isDetecting变化时，更新selected_model
    LaunchedEffect(isDetecting) {
        // Runs on first composition and on each change of isDetecting; for example, detection
        // starting forces the running tab.
        selected_model = if (isDetecting) "running" else "setting"
        cls_log("isDetecting changed to: $isDetecting, selected_model updated to: $selected_model")
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(5.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // editting
        EditTitle(projectname){
            // A project-name edit is stored and then pushed, like the settings screen items.
            viewModelset.setProjectName(it)
            viewModelset.setToWorkDataSystemParams()
        }

        //选项卡容器
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // 带动画效果的切换器
            AnimatedContent (
                targetState = selected_model,
                label = "TabsAnimation",
                transitionSpec = {
                    //滑动方向：
                    val direction = if (targetState == "running")
                        AnimatedContentTransitionScope.SlideDirection.Right
                    else
                        AnimatedContentTransitionScope.SlideDirection.Left
                    // 定义动画
                    slideIntoContainer(
                        direction,
                        spring(dampingRatio = 0.75f,stiffness = 400f)
                    ) togetherWith
                            slideOutOfContainer(
                                direction,
                                spring(dampingRatio = 0.75f,stiffness = 400f)
                            )
                }
            ) { currentModel ->
                if (currentModel == "running") {
                    // Moving to "running" slides both contents right, and moving to "setting"
                    // slides them left, using the same spring for entry and exit.
                    RunWidget(Modifier.fillMaxSize(), state = runWidgetState)
                } else {
                    SetWidget(Modifier.fillMaxSize(), state = setWidgetState)
                }
            }
        }
        // 选项卡
        val map = mapOf("running" to Pair("运行",painterResource(id = R.drawable.running)),
            "setting" to Pair("设置",painterResource(id = R.drawable.setting))
        )
        // The callback only logs the key and saves it on the IO dispatcher; it does not assign
        // selected_model, so the tab shown here follows isDetecting through the effect above.
        ButtonGroups(map,selected_model) {
            cls_log("selected_model ($selected_model) changed to: $it")
            CoroutineScope(Dispatchers.IO).launch {
                saveSelectedModel(it)
            }
        }
    }

}
