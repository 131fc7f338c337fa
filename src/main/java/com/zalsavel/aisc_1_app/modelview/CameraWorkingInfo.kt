/*
 * Camera in use; a null cameraInfo makes TaskManager's HTTP calls fail.
 */
package com.zalsavel.aisc_1_app.modelview

data class CameraWorkingInfo(
    var cameraDeviceID: String = "",
    var cameraInfo: CameraInfo? = null
)
