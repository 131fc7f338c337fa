/*
 * Request outcome: Success carries data, Error a message fitting any type.
 */
package com.zalsavel.aisc_1_app.modelview

sealed class ResultReq<out T> {
    data class Success<T>(val data: T) : ResultReq<T>()
    data class Error(val msg: String) : ResultReq<Nothing>()
}
