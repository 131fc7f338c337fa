/*
 * Builds two Compose pieces for picking things. ItemSelection splits a list of Item by type
 * "actor" or "object" into a lazy scrolling list. Each group is topped by a group checkbox whose
 * state is held here, and every row or group toggle is reported upward through callbacks.
 * ButtonGroups draws one button per map entry in a row and highlights the entry whose key equals
 * selectedOption. It hands the clicked key back, so the caller must store that key and pass it
 * back in for the highlight to move.
 */
package com.zalsavel.aisc_1_app.widget

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.zalsavel.aisc_1_app.ui.theme.D_Color_MainBGC
import com.zalsavel.aisc_1_app.ui.theme.D_Color_Press
import kotlinx.coroutines.delay


@Composable
fun ItemSelection(itemList : MutableList<Item>,
                  onItemChecked: (Item, Boolean) -> Unit,
                  onActorAllCheckedChange : (Boolean) -> Unit,
                  onObjectAllCheckedChange : (Boolean) -> Unit,
                  onImageClick : (Bitmap) -> Unit){
    var isLoading by remember { mutableStateOf(true) }
    // Group toggles live only in this composable and are set only by the group checkbox callbacks,
    // so checking every item one by one leaves them unchanged; remember keeps them across
    // recompositions.
    var isActorAllItemChecked by remember { mutableStateOf(false) }
    var isObjectAllItemChecked by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        delay(1000) // 로딩을 시뮬레이션하기 위한 1초 지연
        isLoading = false
    }

    LazyColumn(modifier = Modifier.fillMaxWidth()
        .border(4.dp, Color.Blue, RoundedCornerShape(8.dp))
        .background(Color.White)
        .padding(4.dp)) {
            // Each group is listed when itemList holds an item of its type.
            if (itemList.any { it.type == "actor" }){
                // Indexing this filtered list lets each row's callback report the same Item the
                // row displays, not whatever sits at that position in itemList. Items with any
                // other type string are never shown.
                val filteredActorItems = itemList.filter { it.type == "actor" }
                item { GroupCheckbox(text = "Select Actor Group",
                    isChecked = isActorAllItemChecked, onCheckedChange = {
                    isChecked ->
                        isActorAllItemChecked = isChecked
                        onActorAllCheckedChange(isChecked)}) }
                // Rows are identified by position only, since no key is given, so reordering
                // itemList makes Compose match row state by index.
                items(filteredActorItems.size) { index ->
                    ItemWithCheckbox(item = filteredActorItems[index],
                        onCheckedChange = {
                                isChecked -> onItemChecked(filteredActorItems[index], isChecked) },
                        onImageClick = onImageClick)
                }
            }
        // Objects header
        item {
            // heightIn(20.dp) sets only a minimum height. Padding comes before background, so the
            // 8 by 4 dp margin stays outside the gray strip.
            Text(text = "Objects",
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 4.dp)
                    .heightIn(20.dp)
                    .fillMaxWidth()
                    .background(Color.Gray))
        }
            // Object rows appear only when there are objects, while the Objects header above is
            // always emitted.
            if (itemList.any { it.type == "object" }) {
                val filteredObjectItems = itemList.filter { it.type == "object" }
                item {
                    GroupCheckbox(
                        text = "Select Object Group",
                        isChecked = isObjectAllItemChecked,
                        onCheckedChange = {

                                isChecked -> isObjectAllItemChecked = isChecked
                                    onObjectAllCheckedChange(isChecked) }
                    )
                }
                // Same index scheme as the actor rows: index 0 here is the first object in
                // itemList order, not itemList[0].
                items(filteredObjectItems.size) { index ->
                    ItemWithCheckbox(
                        item = filteredObjectItems[index],
                        onCheckedChange = { isChecked ->
                            onItemChecked(
                                filteredObjectItems[index],
                                isChecked
                            )
                        },
                        onImageClick = onImageClick
                    )
                }
            }
    }
}

@Composable
fun ButtonGroups(options:Map<String, Pair<String,Painter>>,
                 selectedOption:String,
                 onOptionSelected: (String) -> Unit
                 ) {
    Row(
        modifier = Modifier.padding(8.dp)
            .background(Color.LightGray, RoundedCornerShape(8.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Only the keys are compared and reported. One button is drawn per entry, in the map's
        // iteration order.
        options.forEach { (label, _) ->
            val isSelected = label == selectedOption
            // Only the selected key gets the pressed color. With a selectedOption that matches no
            // key, every button stays transparent.
            val buttonColor = if (isSelected) D_Color_Press else Color.Transparent
            val textColor = if (isSelected) Color.White else D_Color_MainBGC
            // The positional arguments are the container, content, disabled container and disabled
            // content colors. Enabled is always true below, so the last two are never shown.
            val buttonColors = ButtonDefaults.buttonColors(
                buttonColor,
                textColor,
                Color.White,
                Color.White
            )
            val buttonShape = RoundedCornerShape(8.dp)

            Button(
                onClick = { onOptionSelected(label) },
                modifier = Modifier.weight(1f).padding(2.dp)
                    .height(ButtonDefaults.MinHeight)
                    .width(ButtonDefaults.MinHeight*2f),
                enabled = true,
                shape = buttonShape,
                colors = buttonColors
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The key comes from iterating this same map, so the lookup finds its entry.
                    // The text serves as both the visible label and the icon's content
                    // description.
                    val (text, painter) = options[label]!!
                    Icon(
                        painter = painter,
                        contentDescription = text,
                        modifier = Modifier.size(24.dp).padding(end = 4.dp)
                    )
                    Text(text = text)
                }
            }
        }
    }
}
