/*
 * Holds the app's two view models and one background job. The job searches for a camera, then
 * polls its detection results every 300 ms while detecting is on, adding the number of newly
 * reported boxes to the running count. The sendHttp_ functions send GET commands to the camera's
 * HTTP port and wrap the outcome in ResultReq; without camera info in WorkData they return an
 * error at once. Calling start again cancels the old job and replaces both view models, so holders
 * of the old instances see no further updates.
 */
package com.zalsavel.aisc_1_app

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zalsavel.aisc_1_app.modelview.BaseApiResponse
import com.zalsavel.aisc_1_app.modelview.CameraDetectResult
import com.zalsavel.aisc_1_app.modelview.ResultReq
import com.zalsavel.aisc_1_app.modelview.ViewModelRunning
import com.zalsavel.aisc_1_app.modelview.ViewModelSet
import com.zalsavel.aisc_1_app.modelview.cls_log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

// 任务管理：持有 ViewModel，搜索相机，轮询检测结果，并通过 HTTP 控制相机
object TaskManager {
    /**
     * Null until start runs; widgets fall back to fresh instances in that case.
     */
    var viewModelRunning: ViewModelRunning? = null
        private set
    var viewModelSet: ViewModelSet? = null
        private set

    private val json = Json { ignoreUnknownKeys = true }
    private var job: Job? = null

    fun start() {
        // Cancelling first means a repeated start does not leave the previous polling loop
        // running.
        job?.cancel()
        viewModelRunning = ViewModelRunning()
        viewModelSet = ViewModelSet()
        WorkData.clearCameraWorkingInfo()
        WorkData.start()
        // The scope is created here and tied to no activity lifecycle; only the next start cancels
        // this job.
        job = CoroutineScope(Dispatchers.IO).launch {
            // 搜索相机，直到有相机应答
            while (sendUdp_SearchCameras("search_camera") !is ResultReq.Success) {
                // Retries once per second with no limit on attempts.
                delay(1000)
            }
            // 检测中：新的检测结果累加到计数
            var lastDetectTime = 0L
            while (true) {
                val vm = viewModelRunning
                // The current viewModelRunning is read on each pass, so the loop follows a
                // replaced view model. It polls only while the detecting flag is set.
                if (vm != null && vm.vm_isDetecting.value) {
                    val result = sendHttp_detectResult()
                    if (result is ResultReq.Success) {
                        val detectResult = json.decodeFromString<CameraDetectResult>(result.data)
                        // A poll can return a result already counted, so only a changed timestamp
                        // counts. Example: with count 5, a report with a new time and 3 boxes
                        // gives 8, and a later poll with the same time leaves 8.
                        if (detectResult.last_detect_time != lastDetectTime) {
                            lastDetectTime = detectResult.last_detect_time
                            vm.setResultRecordTotal(vm.vm_resultRecordTotal.value + detectResult.result_rect_info.size)
                        }
                    }
                }
                // The loop waits 300 ms between passes, also while not detecting.
                delay(300)
            }
        }
    }

    /**
     * Toasts must be shown on the main thread, so the toast is posted to the main looper and this
     * can be called from the IO job.
     */
    fun show2Toast(msg: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(WorkData.getContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each command builds its path and query text; Boolean values print as true or false.
     */
    suspend fun sendHttp_uploadImages(isUploading: Boolean) = sendHttp("upload_images?is_uploading=$isUploading")

    suspend fun sendHttp_downloadModel(isDownloading: Boolean) = sendHttp("download_model?is_download=$isDownloading")

    suspend fun sendHttp_sampling(isSampling: Boolean, resample: Boolean) =
        sendHttp("sampling?is_sampling=$isSampling&resample=$resample")

    suspend fun sendHttp_detectMode(isDetecting: Boolean) = sendHttp("detect_mode?is_detecting=$isDetecting")

    suspend fun sendHttp_detectResult() = sendHttp("detect_result")

    // GET on the camera's HTTP port; hands on the answer's result object as JSON text.
    private suspend fun sendHttp(pathAndQuery: String): ResultReq<String> = withContext(Dispatchers.IO) {
        // Both host and port come from the stored camera info; without it no request is made.
        val cameraInfo = WorkData.cameraWorkingInfo.cameraInfo
            ?: return@withContext ResultReq.Error("No camera found")
        try {
            // The search puts the HTTP port in the version field.
            val conn = URL("http://${cameraInfo.ipAddress}:${cameraInfo.version}/$pathAndQuery").openConnection() as HttpURLConnection
            // With 2 s for connecting and 2 s for reading, an unreachable camera fails quickly and
            // the poll loop moves on.
            conn.connectTimeout = 2000
            conn.readTimeout = 2000
            // disconnect runs even when reading throws, and the exception still reaches the outer
            // catch.
            val text = try {
                // An HTTP error status makes inputStream throw, which ends up as Error with the
                // exception's message.
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                conn.disconnect()
            }
            // The result is kept as a generic JsonObject, so each caller decodes its own type from
            // the returned text.
            val response = json.decodeFromString<BaseApiResponse<JsonObject>>(text)
            // A nonzero code turns the server's msg into Error; code 0 passes the result object on
            // as JSON text.
            if (response.code != 0) ResultReq.Error(response.msg) else ResultReq.Success(response.result.toString())
        } catch (e: Exception) {
            cls_log("sendHttp $pathAndQuery failed: ${e.message}")
            // Exceptions without a message become "Unknown error".
            ResultReq.Error(e.message ?: "Unknown error")
        }
    }
}
