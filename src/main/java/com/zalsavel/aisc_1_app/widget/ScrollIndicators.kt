package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalsavel.aisc_1_app.ui.theme.D_Color_Press
import kotlinx.coroutines.delay

// Scroll indicators: the top and bottom edge lines that show whether a scroll state can
// still move in either direction.
@Composable
fun ScrollIndicators(scrollState: ScrollState) {
    // Each change of scrollState.value restarts the effect below and cancels its pending delay, so
    // both flags update only after scrolling pauses for 100 ms.
    var showTopIndicator by remember { mutableStateOf(false) }
    // Until that first check runs, the state assumes the content starts at the top with more
    // below.
    var showBottomIndicator by remember { mutableStateOf(true) }

    // 스크롤 위치를 감지하여 상단/하단 인디케이터 표시
    LaunchedEffect(scrollState.value) {
        // 약간의 딜레이 후 상태 갱신
        delay(100)

        // 상단 인디케이터: 위로 스크롤할 수 있으면 표시
        showTopIndicator = scrollState.canScrollBackward

        // 하단 인디케이터: 아래로 스크롤할 수 있으면 표시
        showBottomIndicator = scrollState.canScrollForward
    }

    // Fills the parent so the 1.dp lines sit on its top and bottom edges, over anything else
    // there.
    Box(modifier = Modifier.fillMaxSize()) {
        if (showTopIndicator) {
            // 상단 구분선 인디케이터
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(D_Color_Press)
            )
        }

        if (showBottomIndicator) {
            // 하단 구분선 인디케이터
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(D_Color_Press)
            )
        }
    }
}
