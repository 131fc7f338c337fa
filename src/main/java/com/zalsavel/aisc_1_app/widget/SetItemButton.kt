/*
 * Draws one settings row: the name and label go to SetLabelItem on the left, then a fixed-size
 * rounded button, then a weighted spacer. The button's press state comes from an interaction
 * source created here and handed to the Button, and that state, together with working, picks its
 * fill colour. The button shows the painter as an icon when one is given, otherwise the text
 * "Button".
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.zalsavel.aisc_1_app.ui.theme.D_Color_MainBGC
import com.zalsavel.aisc_1_app.ui.theme.D_Color_Press
import com.zalsavel.aisc_1_app.ui.theme.D_Color_PressWorking

/**
 * 普通按钮
 * @param name 左侧展示名
 * @param painter 按钮自带小图标
 * @param working 按钮是否处于【工作状态】
 * @param label 右侧展示名
 * @param onClick 在未禁用的情况下，点击回调方法
 */
@Composable
fun SetItem_Button(
    name: String,

    painter: Painter? = null,
    working: Boolean = false,
    label: String = "",

    onClick: () -> Unit = {},
) {
    // Remembered so the same source survives recomposition; the Button below reports its presses
    // into it.
    val interactionSource = remember { MutableInteractionSource() }
    // Becomes true while the button is held and recomposes this function so the fill colour can
    // change.
    val isPressed by interactionSource.collectIsPressedAsState()
    // 按钮自带要展示的部分

    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 按钮上侧名称部分
        SetLabelItem(
            name = name,
            tooltip_text = label,
        )
        // Keeps a fixed 16.dp gap between the label part and the button.
        Spacer(Modifier.width(16.dp))
        // The button is two minimum heights wide. For its colour, working takes precedence: if
        // working and isPressed are both true, the colour is still D_Color_PressWorking.
        Button(
            onClick = onClick,
            modifier = Modifier
                .wrapContentWidth(Alignment.Start)
                .height(ButtonDefaults.MinHeight)
                .width(ButtonDefaults.MinHeight.times(2)),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor =
                if (working) D_Color_PressWorking
                else if (isPressed) D_Color_Press
                else D_Color_MainBGC,
                contentColor = Color.White,
            ),
            interactionSource = interactionSource,

            ) {
            // 这个是按钮自带的图标，图标和按钮是绑定在一起的，所以只要按钮没展示，图标就无所谓展示，内容就放在这里吧
            if (painter != null) {
                // Three quarters of the button's minimum height; with Material3's 40.dp minimum
                // this gives 30.dp.
                val iconSize = (ButtonDefaults.MinHeight / 4).times(3)
                // contentDescription is null, so accessibility services get no text for the icon.
                Icon(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier
                        .height(iconSize).width(iconSize)
                        .padding(0.dp),
                )
            } else Text(text = "Button")
        }
        // Takes up whatever width is left in the row after the label, gap and button.
        Spacer(Modifier.weight(1f))
    }
}
