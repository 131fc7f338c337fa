/*
 * Draws a segmented selector: every option string becomes a button inside one gray rounded bar,
 * and tapping a button passes its index to onOptionSelected. The function keeps no state, so the
 * caller must store the chosen index and pass it back as selectedIndex for the highlight to move.
 * An empty list yields only the empty gray bar.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalsavel.aisc_1_app.ui.theme.D_Color_MainBGC
import com.zalsavel.aisc_1_app.ui.theme.D_Color_Press

// A row of equally wide option buttons; the one at selectedIndex is highlighted.
@Composable
fun ButtonGroups_SetItemBar(
    options: List<String>,          // 需要显示的选项列表
    selectedIndex: Int,             // 当前选中的选项索引
    onOptionSelected: (Int) -> Unit // 选项被选中时的回调函数
) {
    // The padding comes before the background, so the gray shape is drawn inside the 3dp vertical
    // inset and is 6dp shorter than ButtonDefaults.MinHeight.
    Row(
        modifier = Modifier
            .height(ButtonDefaults.MinHeight)
            .padding(horizontal = 0.dp, vertical = 3.dp)
            .background(
                color = Color.LightGray,         // 背景灰色
                shape = RoundedCornerShape(8.dp) // 圆角半径
            )
    ) {
        // Selection is matched by position, not by text, so duplicate labels still highlight
        // separately; a selectedIndex outside 0 until options.size, such as -1, highlights
        // nothing.
        options.forEachIndexed { index, option ->
            val isSelected = index == selectedIndex

            // weight(1f) gives every button an equal share of the row, so three options each take
            // one third. An unselected button has a transparent container, so the gray bar shows
            // through it.
            Button(
                onClick = {
                    onOptionSelected(index)
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(2.dp),                         // 按钮之间添加少量内边距避免重叠
                enabled = true,
                shape = RoundedCornerShape(8.dp),       // 按钮的形状
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isSelected) D_Color_Press else Color.Transparent,         // 选中背景不透明，其他透明（这样灰色背景可见）
                    contentColor = if (isSelected) Color.White else D_Color_MainBGC,      // 选中白字 / 未选中主色文字
                    disabledContainerColor = Color.White,
                    disabledContentColor = Color.White
                ),
                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 4.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The Text fills the button's width and centers its label within that width.
                    Text(
                        text = option,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,       // 文字居中对齐
                        modifier = Modifier.fillMaxWidth()       // 文本填充满整个 Row
                    )
                }
            }
        }
    }
}
