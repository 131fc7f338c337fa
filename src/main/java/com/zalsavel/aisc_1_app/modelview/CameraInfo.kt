/*
 * Plain, non-serializable camera identity holder whose fields are nullable and default to null.
 */
package com.zalsavel.aisc_1_app.modelview

data class CameraInfo(
    val version: String? = null,
    val deviceId: String? = null,
    val ipAddress: String? = null,
    val macAddress: String? = null
)
