/*
 * Shows single composables in place of MainActivity's content and checks their text and callbacks:
 * the page title, two SetHVASC rows, the result dialog, item selection, the option bar, both
 * SetItem_Edit overloads, the scroll indicators and the button group preview. show() swaps the
 * content on the UI thread, so each test controls the whole screen, and a second show in a test
 * replaces the first.
 */
package com.zalsavel.aisc_1_app

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextReplacement
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zalsavel.aisc_1_app.widget.ButtonGroupsPreview
import com.zalsavel.aisc_1_app.widget.ButtonGroups_SetItemBar
import com.zalsavel.aisc_1_app.widget.Item
import com.zalsavel.aisc_1_app.widget.ItemSelection
import com.zalsavel.aisc_1_app.widget.ResultDialog
import com.zalsavel.aisc_1_app.widget.ScrollIndicators
import com.zalsavel.aisc_1_app.widget.SetHVASC
import com.zalsavel.aisc_1_app.widget.SetItem_Edit
import com.zalsavel.aisc_1_app.widget.SetPageTitle
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The public composables that the main screen does not use, each shown in place of the main screen. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun show(content: @Composable () -> Unit) = rule.runOnUiThread { rule.activity.setContent(content = content) }

    @Test
    fun titleHvacAndResultDialog() {
        var dismissed = 0
        show {
            Column {
                SetPageTitle("页面标题")
                SetHVASC("Max", R.drawable.running, "")
                SetHVASC("Zero", R.drawable.running, "21℃")
                ResultDialog(showResultDialog = true, resultMessage = "保存完成", success = true) { dismissed++ }
            }
        }
        rule.onNodeWithText("页面标题").assertExists()
        // The "Max" row is expected to read 最大, and the row given a value shows that value.
        rule.onNodeWithText("最大").assertExists()
        rule.onNodeWithText("21℃").assertExists()
        rule.onNodeWithText("保存完成").assertExists()
        // The dismiss button must call the callback exactly once.
        rule.onNodeWithText("知道了").performClick()
        assertEquals(1, dismissed)
    }

    @Test
    fun itemSelectionReportsChecksAndImageClicks() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // Two actor items and one object item, all sharing one bitmap so the image callback can be
        // checked by identity.
        val items = mutableListOf(Item("actor", "工人", bitmap), Item("actor", "叉车", bitmap), Item("object", "货架", bitmap))
        val events = mutableListOf<String>()
        show {
            ItemSelection(items,
                onItemChecked = { item, checked -> events += "${item.name}=$checked" },
                onActorAllCheckedChange = { events += "actors=$it" },
                onObjectAllCheckedChange = { events += "objects=$it" },
                onImageClick = { events += "image=${it === bitmap}" })
        }
        rule.onNodeWithText("Select Actor Group").assertExists()
        rule.onNodeWithText("Select Object Group").assertExists()
        // Toggleable index 0 is the actor group's select-all and index 2 is 叉车's box, as the
        // expected events show; the object row is not tapped.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[2].performClick()
        rule.onNodeWithContentDescription("叉车").performClick()
        // Events must arrive in tap order, with the bitmap passed on as the same instance.
        assertEquals(listOf("actors=true", "叉车=true", "image=true"), events)

        // With an empty list the object section's heading still shows.
        show { ItemSelection(mutableListOf(), { _, _ -> }, {}, {}, {}) }
        rule.onNodeWithText("Objects").assertExists()
    }

    @Test
    fun optionBarEditOverloadsIndicatorsAndPreview() {
        var picked = -1
        var committed = ""
        // Captured during composition so the test can clear focus from the UI thread.
        lateinit var focusManager: FocusManager
        show {
            focusManager = LocalFocusManager.current
            Column {
                ButtonGroups_SetItemBar(listOf("低", "中", "高"), 0) { picked = it }
                SetItem_Edit("间隔", "200", suffix = " ms") { committed = it }
                SetItem_Edit("时长", MutableStateFlow(""), hint = "未设置")
                ScrollIndicators(rememberScrollState())
                ButtonGroupsPreview()
            }
        }
        rule.onNodeWithText("高").performClick()
        // Index 2 is 高, the third option.
        assertEquals(2, picked)
        // a tap opens the row for editing; leaving the field commits the text and ends the edit
        rule.onNodeWithText("200 ms").performClick()
        // Only the opened row has a text field, so hasSetTextAction matches a single node.
        rule.onNode(hasSetTextAction()).performClick().performTextReplacement("150")
        rule.runOnUiThread { focusManager.clearFocus() }
        rule.waitForIdle()
        assertEquals("150", committed)
        rule.onNode(hasSetTextAction()).assertDoesNotExist()
        // The overload fed an empty flow shows its hint instead.
        rule.onNodeWithText("未设置").assertExists()
        // The preview's options appear once each, so 选项2 matches exactly one node.
        assertEquals(1, rule.onAllNodesWithText("选项2").fetchSemanticsNodes().size)
    }
}
