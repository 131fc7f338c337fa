/*
 * Composable pieces for a settings page: a section title, an HVAC mode row built from a colour
 * square, an icon and a label, and a labelled dropdown selector. SetItem_Dropdown keeps only
 * whether its menu is open; the selected position comes from the caller's index and is clamped
 * into range before use. A pick is reported through onOptionSelected by its position in options,
 * and nothing here changes the highlight itself. The highlight moves only when the caller
 * recomposes with a new index. Each menu entry is drawn by SetItemDropdownText, which gets the
 * clamped index to decide whether to bold its text.
 */
package com.zalsavel.aisc_1_app.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalsavel.aisc_1_app.R
import com.zalsavel.aisc_1_app.ui.theme.D_Color_MainBGC
import com.zalsavel.aisc_1_app.ui.theme.Y_Color_Tgray
import com.zalsavel.aisc_1_app.ui.theme.Y_Color_Tsky
import com.zalsavel.aisc_1_app.ui.theme.Y_Color_Tyellow

/**
 * The title starts from the theme's titleMedium style, then forces bold text, 18.sp and
 * titleColor. The 32.dp top and 16.dp bottom padding set the gap around each section heading.
 */
@Composable
fun SetPageTitle(title: String, titleColor: Color = Color.Black) {
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium.copy(
            fontWeight = FontWeight.Bold,
            fontSize = 18.sp,
            color = titleColor
        ),
        textAlign = TextAlign.Start,
        modifier = Modifier.padding(top = 32.dp, bottom = 16.dp)
    )
}

/**
 * icon must be a drawable resource id, because both branches hand it to painterResource. type is
 * matched as an exact, case-sensitive string, so "max" falls into the else cases.
 */
@Composable
fun SetHVASC(type: String?, icon: Int, value: String) {
    // A null or unknown type is treated like "None": no indicator color and an empty label.
    val color = when (type) {
        "None" -> Color.Unspecified
        "Max" -> Y_Color_Tyellow
        "Min" -> Y_Color_Tsky
        "Zero" -> Y_Color_Tgray
        else -> Color.Unspecified
    }
    // Labels are read with stringResource during composition, so they follow the app's current
    // locale and change with it on recomposition.
    val label = when (type) {
        "None" -> ""
        "Max" -> stringResource(R.string.hvac_max)
        "Min" -> stringResource(R.string.hvac_min)
        "Zero" -> stringResource(R.string.hvac_zero)
        else -> ""
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // "Zero" shows the icon and the value text with no color square. Every other type shows
        // the square, the icon and the label, and ignores value.
        if (type != "Zero") {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(Modifier.width(16.dp))

                // For "None" or an unknown type the colour is Color.Unspecified, so the 20.dp
                // square is still laid out but paints nothing. That keeps the icon and label at
                // the same offset as in the Max and Min rows.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .background(color, RoundedCornerShape(4.dp)) // Square color indicator
                )

                Spacer(modifier = Modifier.width(8.dp))

                // Color.Unspecified as tint keeps the drawable's own colours instead of tinting it
                // with the current content colour.
                Icon(
                    painter = painterResource(id = icon),
                    contentDescription = "HVAC Icon",
                    tint = Color.Unspecified
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = label,
                    fontSize = 14.sp,
                    color = D_Color_MainBGC
                )
            }
        } else {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(Modifier.width(16.dp))
                Icon(
                    painter = painterResource(id = icon),
                    contentDescription = "HVAC Icon",
                    tint = Color.Unspecified
                )

                Spacer(modifier = Modifier.width(4.dp))
                // The Zero branch shows value exactly as given, with no suffix, formatting or
                // fallback when it is empty.
                Text(
                    text = value,
                    fontSize = 14.sp,
                    color = D_Color_MainBGC
                )
            }
        }
    }
}

/**
 * The caller decides which entry is highlighted by passing selectedIndex; only the font weight
 * depends on it. The modifier is applied to the row, which is widened to the full available width.
 */
@Composable
fun SetItemDropdownText(
    option: String,
    index: Int,
    selectedIndex: Int,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Bold marks the option whose index equals selectedIndex.
        Text(
            text = option,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = if (index == selectedIndex) FontWeight.Bold else FontWeight.Normal
            ),
            color = Color.Unspecified.copy(0.9f),
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, bottom = 4.dp),
        )
    }
}

// Labelled button that opens a menu of options; an out-of-range index falls back to the first option.
@Composable
fun SetItem_Dropdown(
    name: String,
    options: List<String>,
    index: Int,
    selectedLabel: String = "",
    onOptionSelected: (Int) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // This is plain remembered state, not saved, so the menu starts closed each time the row
    // enters composition. The button sets it, and both dismissal and picking an item clear it.
    val expanded = remember { mutableStateOf(false) }

    // Recomputed only when index or options change. A negative, too-large or unmatched index, or
    // an empty list, falls back to 0, so the bold and tinted highlight marks the first item.
    val safeIndex = remember(index, options) {
        // Example: with options ["Low", "High"] and index 2, the check 2 < 2 fails, so safeIndex
        // is 0 and the button shows "Low".
        if (options.isNotEmpty() && index >= 0 && index < options.size) {
            index
        } else {
            0
        }
    }

    // Still checks bounds, because safeIndex is 0 for an empty list; the button then shows an
    // empty label and the menu has no items.
    val selectedOption = remember(safeIndex, options) {
        if (options.isNotEmpty() && safeIndex >= 0 && safeIndex < options.size) {
            options[safeIndex]
        } else {
            ""
        }
    }


    Row(
        modifier = Modifier
            .focusable(interactionSource = interactionSource),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // selectedLabel goes to SetLabelItem's second parameter, the one SetItem_Button fills by
        // name as tooltip_text.
        SetLabelItem(name, selectedLabel)

        Spacer(Modifier.width(16.dp))

        // DropdownMenu anchors to its parent, and this Box holds only the button, so the menu
        // opens at the button's top-left corner and drops below it.
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // Button and menu share the width ButtonDefaults.MinHeight * 3, so the menu lines up
            // under the button.
            Button(
                onClick = { expanded.value = true },
                modifier = Modifier
                    .wrapContentWidth(Alignment.Start,false)
                    .height(ButtonDefaults.MinHeight)
                    .width(ButtonDefaults.MinHeight * 3),
                colors = ButtonDefaults.buttonColors(
                    containerColor = D_Color_MainBGC,
                    contentColor = Color.White
                ),
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Weight 1f lets the text take only the space left beside the arrow, so long
                    // options are cut to one ellipsized line.
                    Text(
                        text = selectedOption,
                        modifier = Modifier.weight(1f),
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    Spacer(Modifier.width(4.dp))
                    // The arrow follows the expanded state, pointing up while the menu is open.
                    Icon(
                        painter = painterResource(
                            id = if (expanded.value) {
                                R.drawable.lab_toup // Up arrow
                            } else {
                                R.drawable.lab_todown // Down arrow
                            }
                        ),
                        contentDescription = "Dropdown Arrow",
                        modifier = Modifier.size(16.dp)
                    )
                }
            }

            // onDismissRequest runs on an outside tap or a back press and only closes the menu; no
            // option is reported in that case.
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                modifier = Modifier
                    .width(ButtonDefaults.MinHeight * 3)
                    .background(D_Color_MainBGC)
            ) {
                // Each item reports its position i rather than its text, so duplicate strings in
                // options still report their own indexes. The highlighted item gets a 0.7 alpha
                // tint of the same colour as the menu background.
                options.forEachIndexed { i, text ->
                    DropdownMenuItem(
                        text = {
                            SetItemDropdownText(
                                option = text,
                                index = i,
                                selectedIndex = safeIndex
                            )
                        },
                        onClick = {
                            onOptionSelected(i)
                            expanded.value = false
                        },
                        modifier = Modifier
                            .background(
                                if (i == safeIndex) D_Color_MainBGC.copy(alpha = 0.7f) else Color.Transparent
                            )
                    )
                }
            }
        }
        // This weighted spacer takes the leftover width, so the label and button stay packed at
        // the start, as in the button and edit rows.
        Spacer(Modifier.weight(1f))
    }
}
