/*
 * Writes a debug log line under the single tag aisc_1_app.
 */
package com.zalsavel.aisc_1_app.modelview

import android.util.Log

fun cls_log(msg: String) {
    Log.d("aisc_1_app", msg)
}
