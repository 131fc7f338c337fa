/*
 * Runs MainActivity under Robolectric against a CameraStandIn process and checks camera search,
 * the running and setting tabs, and the sampling, upload, download and count actions. Each test
 * starts the process through startCamera, which waits until the app's search has filled
 * WorkData.cameraWorkingInfo. The test then drives the screen by its text and reads the outcome
 * from the running view model, the latest toast or the process's request log through sent(). The
 * camera field lets the @After method close the process, so none outlives its test.
 */
package com.zalsavel.aisc_1_app

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkCapabilities
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.zalsavel.aisc_1_app.modelview.NetworkInfo
import com.zalsavel.aisc_1_app.modelview.ResultReq
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private var camera: CameraStandIn? = null

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val vm get() = TaskManager.viewModelRunning!!

    /**
     * Options follow the detections file on the script's command line; the wait fails the test
     * after 10 s if the app never records the camera.
     */
    private fun startCamera(vararg options: String, detections: List<String> = emptyList()): CameraStandIn {
        val standIn = CameraStandIn(detections, *options)
        camera = standIn
        rule.waitFor { WorkData.cameraWorkingInfo.cameraInfo != null }
        return standIn
    }

    /**
     * Scrolls first because the row can lie below the visible part of the page; nodeAfter picks
     * the control right after the "label: " text.
     */
    private fun tap(label: String) = rule.nodeAfter(label).performScrollTo().performClick()

    @After
    fun stop() {
        camera?.close()
    }

    @Test
    fun searchFillsTheCameraInfo() {
        startCamera("--device-id", "CAM-7", "--http-port", "18461")
        val info = WorkData.cameraWorkingInfo.cameraInfo!!
        assertEquals("CAM-7", info.deviceId)
        // The address is loopback, and the version is expected to equal the --http-port value,
        // 18461.
        assertEquals("127.0.0.1", info.ipAddress)
        assertEquals("02:00:00:00:00:01", info.macAddress)
        assertEquals("18461", info.version)
        assertEquals("CAM-7", WorkData.cameraWorkingInfo.cameraDeviceID)
    }

    @Test
    fun searchWithNoCameraAnsweringFails() {
        startCamera().close() // an earlier search found the camera, which is gone now
        // runBlocking calls the suspending search directly; with the process closed it must return
        // this error even though WorkData still holds the earlier camera.
        assertEquals(ResultReq.Error("No camera found"), runBlocking { sendUdp_SearchCameras("search_camera") })
    }

    @Test
    fun searchWithNoBroadcastAddressGoesToTheLimitedBroadcast() {
        assertEquals("", WorkData.networkInfo.broadcastAddress) // the tests' namespace holds only loopback
        // Binding the all-ones address and this port catches the app's repeated search packet;
        // with soTimeout 5000 the receive throws after 5 s if none arrives, failing the test.
        DatagramSocket(InetSocketAddress("255.255.255.255", 10419)).use { socket ->
            socket.soTimeout = 5000
            val packet = DatagramPacket(ByteArray(64), 64)
            socket.receive(packet) // the app searches again each second while no camera answers
            assertEquals("search_camera", String(packet.data, 0, packet.length))
        }
    }

    @Test
    fun searchTakesTheWifiInterfaceWhenAnotherIsListedFirst() {
        // Runs the system ip command with the test's own output streams and fails with the
        // argument text on a nonzero exit, so the test needs rights to change network links.
        fun ip(args: String) = check(ProcessBuilder(listOf("ip") + args.split(" ")).inheritIO().start().waitFor() == 0) { "ip $args" }
        val connectivity = shadowOf(WorkData.getContext().getSystemService(ConnectivityManager::class.java))
        // Robolectric's shadow ConnectivityManager gets a connected Wi-Fi network whose link
        // properties name wlan9, which the app is expected to match against the real interfaces.
        val wifi = ShadowNetwork.newInstance(9)
        connectivity.addNetwork(wifi, ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        connectivity.setNetworkCapabilities(wifi, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        connectivity.setLinkProperties(wifi, LinkProperties().apply { interfaceName = "wlan9" })
        ip("link add mob9 type veth peer name wlan9") // mob9, say mobile data, is listed before wlan9
        try {
            ip("addr add 10.77.0.2/24 brd + dev mob9")
            ip("addr add 10.88.0.2/24 brd + dev wlan9")
            ip("link set mob9 up")
            ip("link set wlan9 up")
            // WorkData.start() runs only after both links are up, so its scan sees mob9 first and
            // must still pick wlan9's address.
            WorkData.start()
            assertEquals("10.88.0.2", WorkData.networkInfo.ipAddress)
            assertEquals("10.88.0.255", WorkData.networkInfo.broadcastAddress)
        } finally {
            // Deleting one end of a veth pair removes wlan9 too, and resetting networkInfo keeps
            // these addresses from reaching later tests.
            ip("link del mob9")
            WorkData.networkInfo = NetworkInfo()
        }
    }

    @Test
    fun runningTabCountsDetectionsAndSettingTabStopsDetecting() {
        fun rects(n: Int) = List(n) { """{"color":"red","name":"box","rectObject":{"classIndex":0,"prop":0.9,"rect":{"bottom":9,"left":1,"right":9,"top":1}}}""" }
        val standIn = startCamera(detections = listOf(
            """{"last_detect_time":100,"result_rect_info":[${rects(2).joinToString(",")}]}""",
            """{"last_detect_time":200,"result_rect_info":[${rects(3).joinToString(",")}]}"""
        ))
        // The tab switches only once the camera answers the detect mode request, hence the wait
        // for the running page's label.
        rule.onNodeWithText("运行").performClick()
        rule.waitFor { rule.onAllNodesWithText("当前检测结果: ").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(vm.vm_isDetecting.value)
        // the second line is served again once the file is used up: its time is not counted twice
        rule.waitFor { standIn.sent("/detect_result").size >= 4 }
        // Expected total 2 + 3 = 5, so the repeated line at time 200 must add nothing.
        rule.onNodeWithText("5").assertExists()

        // Tapping 设置 sends detect mode off, and the setting page's heading appears once the answer
        // clears isDetecting.
        rule.onNodeWithText("设置").performClick()
        rule.waitFor { rule.onAllNodesWithText("检测设置").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(vm.vm_isDetecting.value)
    }

    @Test
    fun clearCountAsksFirst() {
        startCamera()
        // Setting the flags directly shows the running page without a detect request, and 4 gives
        // a count to clear.
        vm.setIsDetecting(true)
        vm.setResultRecordTotal(4)
        rule.waitFor { rule.onAllNodesWithText("清除计数: ").fetchSemanticsNodes().isNotEmpty() }
        tap("清除计数")
        rule.onNodeWithText("取消").performClick()
        rule.waitForIdle()
        assertEquals(4, vm.vm_resultRecordTotal.value)

        tap("清除计数")
        rule.onNodeWithText("是否确认清零当前的检测计数？").assertExists()
        rule.onNodeWithText("确定").performClick()
        rule.waitFor { vm.vm_resultRecordTotal.value == 0 }
        rule.onNodeWithText("0").assertExists()
    }

    @Test
    fun resampleAfterConfirmThenStopSampling() {
        val standIn = startCamera()
        tap("重新采样")
        rule.onNodeWithText("确定").performClick()
        rule.waitFor { vm.vm_isSampling.value }
        // Exactly one request with both query flags true must reach the process.
        assertEquals(1, standIn.sent("/sampling?is_sampling=true&resample=true").size)
        rule.waitFor { rule.onAllNodesWithText("停止采样: ").fetchSemanticsNodes().isNotEmpty() }

        tap("停止采样")
        rule.waitFor { !vm.vm_isSampling.value }
    }

    @Test
    fun uploadStartsAndStopsWithToasts() {
        startCamera()
        tap("上传数据")
        rule.waitFor { vm.vm_isUploading.value }
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "与服务器连接成功，开始上传数据。" }

        // The second tap while uploading sends the stop request; the test expects the answer to
        // clear the flag and show the stop toast.
        tap("上传数据")
        rule.waitFor { !vm.vm_isUploading.value }
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "错误：停止上传数据。" }
    }

    @Test
    fun uploadWhileDownloadingAsksToStopTheDownload() {
        val standIn = startCamera()
        tap("下载模型")
        rule.waitFor { vm.vm_isDownloading.value }
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "与服务器连接成功，开始下载模型。" }

        tap("上传数据")
        rule.onNodeWithText("是否停止下载模型，并开始上传图片？").assertExists()
        // Cancelling must send nothing: downloading stays on and no /upload_images request appears
        // in the log.
        rule.onNodeWithText("取消").performClick()
        rule.waitForIdle()
        assertTrue(vm.vm_isDownloading.value)
        assertTrue(standIn.sent("/upload_images").isEmpty())

        tap("上传数据")
        rule.onNodeWithText("确定").performClick()
        // Confirming first stops the download, since the passed true is toggled into the query
        // is_download=false, and then starts the upload.
        rule.waitFor { vm.vm_isUploading.value && !vm.vm_isDownloading.value }
        assertEquals(1, standIn.sent("/download_model?is_download=false").size)
    }

    @Test
    fun downloadWhileUploadingAsksToStopTheUploadAndStopsOnASecondTap() {
        startCamera()
        tap("上传数据")
        rule.waitFor { vm.vm_isUploading.value }

        tap("下载模型")
        rule.onNodeWithText("是否停止上传图片，并开始下载模型？").assertExists()
        rule.onNodeWithText("确定").performClick()
        rule.waitFor { vm.vm_isDownloading.value && !vm.vm_isUploading.value }

        // With downloading on, the tap skips the dialog and toggles the download off, shown by the
        // stop toast.
        tap("下载模型")
        rule.waitFor { !vm.vm_isDownloading.value }
        rule.waitFor { ShadowToast.getTextOfLatestToast() == "停止下载模型" }
    }

    @Test
    fun refusedAnswerLeavesTheStateAsItWas() {
        // Each --refuse option is given a request path; the test then expects requests to those
        // paths to leave the app's state unchanged.
        val standIn = startCamera("--refuse", "/download_model", "--refuse", "/detect_mode")
        tap("下载模型")
        rule.waitFor { standIn.sent("/download_model").isNotEmpty() }
        rule.onNodeWithText("运行").performClick()
        rule.waitFor { standIn.sent("/detect_mode").isNotEmpty() }
        rule.waitForIdle()
        assertFalse(vm.vm_isDownloading.value)
        assertFalse(vm.vm_isDetecting.value)
        rule.onNodeWithText("检测设置").assertExists()
    }
}
