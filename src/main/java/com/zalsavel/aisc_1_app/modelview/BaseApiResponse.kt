/*
 * Generic serializable response wrapper pairing a numeric code and message with a typed result.
 */
package com.zalsavel.aisc_1_app.modelview

import kotlinx.serialization.Serializable

@Serializable
data class BaseApiResponse<T>(
    val code: Int,
    val msg: String,
    val result: T
)
