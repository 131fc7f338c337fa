/*
 * Scroll positions for the running and setting pages, outliving tab switches.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.ScrollState

// 运行页、设置页的界面状态（滚动位置）
class RunWidgetState(val scrollState: ScrollState = ScrollState(0))

class SetWidgetState(val scrollState: ScrollState = ScrollState(0))
