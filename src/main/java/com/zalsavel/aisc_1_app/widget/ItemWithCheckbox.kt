/*
 * Defines one selectable item and two checkbox rows: one for a group toggle, one for an item with
 * its thumbnail and name. The rows keep no state. They show the checked value they are given and
 * pass clicks to the caller, who must supply a new value or Item for the box to change.
 */
package com.zalsavel.aisc_1_app.widget

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

// ItemSelection 的一项：type 为 "actor" 或 "object"
data class Item(
    val type: String,
    val name: String,
    val bitmap: Bitmap,
    val isChecked: Boolean = false
)

@Composable
fun GroupCheckbox(text: String, isChecked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The checkbox only mirrors isChecked and stays as it is until the caller recomposes with
        // a new value.
        Checkbox(checked = isChecked, onCheckedChange = onCheckedChange)
        Text(text = text, color = Color.Black)
    }
}

@Composable
fun ItemWithCheckbox(item: Item, onCheckedChange: (Boolean) -> Unit, onImageClick: (Bitmap) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = item.isChecked, onCheckedChange = onCheckedChange)
        // asImageBitmap runs on each recomposition. The image is 48 dp square, and a tap passes
        // the same bitmap on.
        Image(
            bitmap = item.bitmap.asImageBitmap(),
            contentDescription = item.name,
            modifier = Modifier
                .size(48.dp)
                .clickable { onImageClick(item.bitmap) }
        )
        // Black text suits the white list background that ItemSelection draws.
        Text(text = item.name, color = Color.Black)
    }
}
