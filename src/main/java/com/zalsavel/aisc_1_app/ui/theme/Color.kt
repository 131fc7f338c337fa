/*
 * Shared colour constants; the D_ values style screens and buttons.
 */
package com.zalsavel.aisc_1_app.ui.theme

import androidx.compose.ui.graphics.Color

// 主背景（深色，白字可读）、按下、工作中
val D_Color_MainBGC = Color(0xFF1E2A38)
/**
 * Fills selected option buttons; also the theme's primary colour.
 */
val D_Color_Press = Color(0xFF2E7DD7)
val D_Color_PressWorking = Color(0xFF2E9E5B)

// HVAC 指示色
val Y_Color_Tgray = Color(0xFF9E9E9E)
val Y_Color_Tsky = Color(0xFF4FC3F7)
val Y_Color_Tyellow = Color(0xFFFFD54F)
