/*
 * Serializable record labelling a RectObject with color and name strings, nested whole when
 * encoded.
 */
package com.zalsavel.aisc_1_app.modelview

import kotlinx.serialization.Serializable

@Serializable
data class ResultRectInfo(
    val color: String,
    val name: String,
    val rectObject: RectObject
)
