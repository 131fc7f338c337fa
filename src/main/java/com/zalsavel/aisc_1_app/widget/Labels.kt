/*
 * Draws two small Compose pieces: a horizontal divider with a bold, shadowed title between two
 * thin colored bars, and a name label that opens a popup text box when tapped. Each composable
 * keeps only its own remembered state, and nothing is shared between them.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import com.zalsavel.aisc_1_app.ui.theme.D_Color_Press

/**
 * The bars get weights 0.2 and 1, so whatever width the title leaves is split 1:6 to 5:6. With 240
 * dp left over, the left bar gets 40 dp and the right bar 200 dp. An empty title still leaves 16
 * dp of padding between the bars.
 */
@Composable
fun SplitLine(str: String = ""){
//    分隔线
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp), // Add horizontal padding if needed
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 边栏
        Box(
            modifier = Modifier
                .weight(0.2f) // 设置边栏宽度占比为0.2
                .height(1.dp)
                .background(D_Color_Press)
        )
        // 标题
        Text(
            text = str,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = Color.White,
            style = TextStyle(
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
                shadow = Shadow(
                    color = Color(0x55000000),
                    offset = Offset(1f, 1f),
                    blurRadius = 2f
                )
            )
        )
        // 边栏
        Box(
            modifier = Modifier
                .weight(1f) // 设置边栏宽度占比为1
                .height(1.dp)
                .background(D_Color_Press)
        )
    }
}

/**
 * The label is at least 70 dp wide, so short names still line up. The popup only appears when
 * tooltip_text is not empty, so tapping a label without text changes the state but shows nothing.
 */
@Composable
fun SetLabelItem(name: String, tooltip_text: String = ""){
    // The state lives through recompositions, but it resets when this item leaves composition.
    var showTooltip by remember { mutableStateOf(false) }
    // Each tap sets this to (0, 50), which pushes the box 50 pixels down from the popup's
    // top-start corner. The offset is in pixels, not dp.
    var tooltipPosition by remember { mutableStateOf(Offset(0f, 0f)) }
    // 标签 = 内容
    Text(
        text=name+": ",
        modifier = Modifier
            .wrapContentWidth(Alignment.Start)
            .clickable {
                // 点击标签时显示预览框
                tooltipPosition = Offset(0f, 50f)
                // Each tap flips the flag, so a second tap on the label hides the popup again.
                showTooltip = !showTooltip
            }
            .defaultMinSize(minWidth = 70.dp),
        color = Color.White,
        fontSize = 15.sp
    )


    // 显示悬浮预览窗口
    if (showTooltip && tooltip_text.isNotEmpty()) {
        // On dismissal the flag is cleared, so the next tap on the label opens the popup again.
        Popup(
            alignment = Alignment.TopStart,
            onDismissRequest = { showTooltip = false }
        ) {
            // The padding before the background leaves an 8 dp transparent margin, and the padding
            // after it keeps the text 8 dp inside the dark box.
            Box(
                modifier = Modifier
                    .offset { IntOffset(tooltipPosition.x.toInt(), tooltipPosition.y.toInt()) }
                    .padding(8.dp)
                    .background(
                        color = Color(0xFF111827),
                        shape = MaterialTheme.shapes.small
                    )
                    .padding(8.dp)
            ) {
                Text(
                    text = tooltip_text,
                    color = Color.White,
                    fontSize = 14.sp
                )
            }
        }
    }
}
