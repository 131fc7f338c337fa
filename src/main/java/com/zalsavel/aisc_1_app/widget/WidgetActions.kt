/*
 * Drives the widget's task controls (sampling, image upload, model download and detection) by
 * sending requests through TaskManager and writing the flags the server reports back into
 * ViewModelRunning. uploadSamples and downloadModel stop their own task when it is already
 * running. Otherwise they go through checkExistAction, which asks for confirmation in a dialog
 * before displacing another running task and then launches the work on Dispatchers.IO. Each
 * response is parsed as JSON and a single boolean flag is read from it. A missing or non-boolean
 * flag counts as false, and a failed request leaves the view-model state unchanged.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.zalsavel.aisc_1_app.TaskManager
import com.zalsavel.aisc_1_app.modelview.DialogState
import com.zalsavel.aisc_1_app.modelview.ResultReq
import com.zalsavel.aisc_1_app.modelview.ViewModelRunning
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// If another task is running, asks the user whether to stop it first; resumes with true when the
// new action was started and false when the user declined.
private suspend fun checkExistAction(
    isCollecting: State<Boolean>,
    isUploading: State<Boolean>,
    isDownloading: State<Boolean>,
    dialog: MutableState<DialogState>,
    showDialog: MutableState<Boolean>,
    str: String,
    operat: suspend ()->Unit
): Boolean=suspendCancellableCoroutine { cont ->
    var exsit = ""
    // Only the first running task found is named in the prompt, checked in the order collecting,
    // uploading, downloading.
    if (isCollecting.value) exsit += "采集"
    else if (isUploading.value) exsit += "上传图片"
    else if (isDownloading.value) exsit += "下载模型"

    if (exsit.isNotEmpty()) {
        // The coroutine stays suspended until one of the three dialog callbacks resumes it, so
        // whoever observes showDialog must actually present the dialog.
        dialog.value =
            DialogState(
                title = "提示",
                message = "是否停止$exsit，并开始${str}？",
                onConfirm = {
                    CoroutineScope(Dispatchers.IO).launch {
                        // operat runs in a new detached scope, so the caller is resumed with true
                        // before the work finishes, and any failure inside operat never reaches
                        // the caller.
                        operat()
                    }
                    cont.resume(true)
                },
                onDismiss = {
                    cont.resume(false)
                },
                onCancel = {
                    cont.resume(false)
                }
            )
        showDialog.value = true
    } else {
        CoroutineScope(Dispatchers.IO).launch {
            operat()
        }
        cont.resume(true)
    }
}

private suspend fun uploadAction(vm: ViewModelRunning, ifUpload: Boolean= false){
    // ifUpload is the requested state: true asks the server to start uploading and false asks it
    // to stop.
    val result = TaskManager.sendHttp_uploadImages(isUploading =ifUpload)
    if (result is ResultReq.Success) {
        val informs = result.data
        val informs_ = Json { ignoreUnknownKeys = true }.
        parseToJsonElement(informs)
            .jsonObject["is_uploading"]
        // A missing key, a null value or a non-boolean value all become false, so the toast then
        // reports that uploading stopped.
        val isUploading =
            informs_?.jsonPrimitive?.booleanOrNull ?: false

        if (isUploading) {
            TaskManager.show2Toast("与服务器连接成功，开始上传数据。")
        }else {
            TaskManager.show2Toast("错误：停止上传数据。")
        }
        vm.setIsUploading(isUploading)
    }
}

private suspend fun downloadAction(
    vm: ViewModelRunning,
    isDownloading: State<Boolean>,
){
    // Requests the opposite of the given state. Passing mutableStateOf(true) asks the server to
    // stop, and downloadModel passes mutableStateOf(false) to start.
    val result = TaskManager.sendHttp_downloadModel(isDownloading =
        !isDownloading.value)
    if (result is ResultReq.Success) {
        val informs = result.data
        val informs_ = Json { ignoreUnknownKeys = true }.parseToJsonElement(informs)
            .jsonObject["is_download"]?.jsonPrimitive?.booleanOrNull
        if (informs_ ?: false) {TaskManager.show2Toast("与服务器连接成功，开始下载模型。")}
        else {TaskManager.show2Toast("停止下载模型")}
        vm.setIsDownloading(
                informs_ ?: false)
    }
}

// 上传数据：上传中则直接停止，否则（必要时先停止其他任务）开始上传
suspend fun uploadSamples(
    isUploading: Boolean,
    vm: ViewModelRunning,
    isSampling: Boolean,
    isDownloading: Boolean,
    dialog: MutableState<DialogState>,
    showDialog: MutableState<Boolean>
) {
    if (isUploading) {
        uploadAction(vm, false)
        return
    }
    // The uploading flag is passed as false because this path runs only when no upload is active,
    // so the dialog can only name sampling or downloading.
    checkExistAction(mutableStateOf(isSampling), mutableStateOf(false), mutableStateOf(isDownloading), dialog, showDialog, "上传图片") {
        if (isSampling) stopSampling(vm)
        // Passing true makes downloadAction request a stop before the upload begins.
        if (isDownloading) downloadAction(vm, mutableStateOf(true))
        uploadAction(vm, true)
    }
}

// 下载模型：下载中则直接停止，否则（必要时先停止其他任务）开始下载
suspend fun downloadModel(
    vm: ViewModelRunning,
    isDownloading: Boolean,
    isSampling: Boolean,
    isUploading: Boolean,
    dialog: MutableState<DialogState>,
    showDialog: MutableState<Boolean>
) {
    if (isDownloading) {
        downloadAction(vm, mutableStateOf(true))
        return
    }
    checkExistAction(mutableStateOf(isSampling), mutableStateOf(isUploading), mutableStateOf(false), dialog, showDialog, "下载模型") {
        if (isSampling) stopSampling(vm)
        if (isUploading) uploadAction(vm, false)
        downloadAction(vm, mutableStateOf(false))
    }
}

// The camera's answer to a flag request: the flag's new value, or null when the request failed.
private fun answerFlag(result: ResultReq<String>, key: String): Boolean? =
    if (result is ResultReq.Success)
        /**
         * A successful reply without the key yields false, while a failed request yields null, so
         * callers skip the state update only on failure.
         */
        Json.parseToJsonElement(result.data).jsonObject[key]?.jsonPrimitive?.booleanOrNull ?: false
    else null

// 重新采样（删除未上传的样本）
suspend fun resampleConfirm(vm: ViewModelRunning) {
    answerFlag(TaskManager.sendHttp_sampling(isSampling = true, resample = true), "is_sampling")?.let { vm.setIsSampling(it) }
}

suspend fun stopSampling(vm: ViewModelRunning) {
    answerFlag(TaskManager.sendHttp_sampling(isSampling = false, resample = false), "is_sampling")?.let { vm.setIsSampling(it) }
}

// 选项卡："running" 开启相机检测，其他关闭
suspend fun saveSelectedModel(model: String) {
    // Exactly "running" starts detection and any other string stops it. If viewModelRunning is
    // null, the reply is dropped.
    answerFlag(TaskManager.sendHttp_detectMode(isDetecting = model == "running"), "is_detecting")?.let {
        TaskManager.viewModelRunning?.setIsDetecting(it)
    }
}

// 检测计数清零
fun clearCount(onFinish: () -> Unit) {
    // Only the view model's total is reset, and onFinish still runs when viewModelRunning is null.
    TaskManager.viewModelRunning?.setResultRecordTotal(0)
    onFinish()
}
