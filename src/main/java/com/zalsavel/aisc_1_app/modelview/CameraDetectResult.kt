/*
 * Serializable detection snapshot; both fields have defaults, so decoding tolerates missing keys.
 */
package com.zalsavel.aisc_1_app.modelview

import kotlinx.serialization.Serializable

@Serializable
data class CameraDetectResult(
    var last_detect_time: Long = 0L,
    var result_rect_info: List<ResultRectInfo> = listOf()
)
