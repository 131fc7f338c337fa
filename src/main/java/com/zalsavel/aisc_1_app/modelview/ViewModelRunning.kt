/*
 * Keeps the camera's running state as read-only StateFlows backed by private mutable flows. Values
 * change only through the setters.
 */
package com.zalsavel.aisc_1_app.modelview

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// 运行状态：相机的检测、采样、上传、下载状态与检测计数
class ViewModelRunning : ViewModel() {
    private val _isDetecting = MutableStateFlow(false)
    val vm_isDetecting: StateFlow<Boolean> = _isDetecting

    private val _isSampling = MutableStateFlow(false)
    val vm_isSampling: StateFlow<Boolean> = _isSampling

    private val _isUploading = MutableStateFlow(false)
    val vm_isUploading: StateFlow<Boolean> = _isUploading

    private val _isDownloading = MutableStateFlow(false)
    val vm_isDownloading: StateFlow<Boolean> = _isDownloading

    /**
     * Count of detected boxes. TaskManager adds to it while detecting, and it starts at 0 in each
     * new instance.
     */
    private val _resultRecordTotal = MutableStateFlow(0)
    val vm_resultRecordTotal: StateFlow<Int> = _resultRecordTotal

    fun setIsDetecting(value: Boolean) { _isDetecting.value = value }
    fun setIsSampling(value: Boolean) { _isSampling.value = value }
    fun setIsUploading(value: Boolean) { _isUploading.value = value }
    fun setIsDownloading(value: Boolean) { _isDownloading.value = value }
    /**
     * Each setter replaces the value. Setting a value equal to the current one emits nothing to
     * collectors, because StateFlow skips equal values.
     */
    fun setResultRecordTotal(value: Int) { _resultRecordTotal.value = value }
}
