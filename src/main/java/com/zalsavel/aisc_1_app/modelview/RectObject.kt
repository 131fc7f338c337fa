/*
 * Serializable record pairing an integer class index and a float prop with one Rect.
 */
package com.zalsavel.aisc_1_app.modelview

import kotlinx.serialization.Serializable

@Serializable
data class RectObject(
    val classIndex: Int,
    val prop: Float,
    val rect: Rect
)
