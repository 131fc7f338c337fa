/*
 * Serializable immutable value holding four integer rectangle edges, encoded by field name.
 */
package com.zalsavel.aisc_1_app.modelview

import kotlinx.serialization.Serializable

@Serializable
data class Rect(
    val bottom: Int,
    val left: Int,
    val right: Int,
    val top: Int
)
