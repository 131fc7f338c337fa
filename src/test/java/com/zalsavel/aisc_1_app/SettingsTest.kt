/*
 * Edits setting rows of MainActivity under Robolectric and checks that each value reaches both the
 * setting view model and WorkData.systemParams after its bounds are applied. Rows are found by
 * their "label: " text through nodeAfter, and edit() commits a value the way a user would, by
 * ending the field's edit.
 */
package com.zalsavel.aisc_1_app

import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The setting view model the activity created; the !! fails the test if there is none.
     */
    private val vm get() = TaskManager.viewModelSet!!

    // a tap focuses the row's field, the text is typed, then the field loses focus (which commits)
    private fun edit(label: String, text: String) {
        rule.nodeAfter(label).performScrollTo().performClick()
        // SetText replaces the whole field text at once, so an empty string can be entered as
        // well.
        rule.nodeAfter(label).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }
        rule.nodeAfter(label).performImeAction()
        rule.waitForIdle()
    }

    @Test
    fun projectNameIsSavedOnFocusLoss() {
        // The title field is found by the current project name, whatever WorkData holds at start.
        rule.onNodeWithText(WorkData.systemParams.projectName).performTextReplacement("Line 7")
        rule.onNodeWithText("Line 7").performImeAction()
        rule.waitForIdle()
        assertEquals("Line 7", vm.vmdatas_projectname.value)
        assertEquals("Line 7", WorkData.systemParams.projectName)

        // the name takes a text keyboard; tapping another field saves it and leaves the keyboard to that field
        val title = rule.onNodeWithText("Line 7").performClick().fetchSemanticsNode()
        // Asks the root view for an input connection and keeps only the input class bits, which
        // tell which keyboard the focused field requests.
        fun keyboardClass() = EditorInfo().also { (title.root as ViewRootForTest).view.onCreateInputConnection(it) }.inputType and InputType.TYPE_MASK_CLASS
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboardClass())
        rule.onNodeWithText("Line 7").performTextReplacement("Line 8")
        rule.nodeAfter("AI分数").performClick()
        rule.waitForIdle()
        assertEquals("Line 8", WorkData.systemParams.projectName)
        assertEquals(InputType.TYPE_CLASS_NUMBER, keyboardClass())
    }

    @Test
    fun aiScoreIsHeldToItsBounds() {
        edit("AI分数", "5")
        // 5 is above the upper bound 1, so the field text itself is rewritten to 1.
        rule.nodeAfter("AI分数").assertTextEquals("1")
        assertEquals("1", vm.vmdatas_ai_threshold.value)
        assertEquals("1", WorkData.systemParams.aiThreshold)

        edit("AI分数", "0.25")
        assertEquals("0.25", WorkData.systemParams.aiThreshold)

        edit("AI分数", "") // text that does not parse becomes the lower bound
        rule.nodeAfter("AI分数").assertTextEquals("0")
        assertEquals("0", vm.vmdatas_ai_threshold.value)
        assertEquals("0", WorkData.systemParams.aiThreshold)
    }

    @Test
    fun samplingIntervalKeepsItsMinimumAndHasNoMaximum() {
        // 50 is raised to the minimum 100, while 2500 below is kept as is.
        edit("采样间隔", "50")
        assertEquals("100", WorkData.systemParams.hiSamplingInterval)
        edit("采样间隔", "2500")
        assertEquals("2500", vm.vmdatas_hi_sampling_interval.value)
        assertEquals("2500", WorkData.systemParams.hiSamplingInterval)
    }

    @Test
    fun detectionTypeHidesTheGroupsUnlessTheFirstIsSelected() {
        rule.onNodeWithText("从右到左").performClick()
        rule.onNodeWithText("选择的检测算法: 算法A").performScrollTo() // the button's own row scrolls sideways only
        rule.onNodeWithText("算法B").performClick()
        rule.waitForIdle()
        assertEquals("1", WorkData.systemParams.detmodel1DirectOpt)
        assertEquals("1", WorkData.systemParams.detmodel1Algorithm)

        // Choosing 目标检测 stores type "1" and hides the direction and algorithm buttons; choosing
        // 目标计数 again brings them back.
        rule.onNodeWithText("目标计数").performScrollTo().performClick()
        rule.onNodeWithText("目标检测").performClick()
        rule.waitForIdle()
        assertEquals("1", WorkData.systemParams.detmodelType)
        rule.onNodeWithText("从右到左").assertDoesNotExist()
        rule.onNodeWithText("算法B").assertDoesNotExist()

        rule.onNodeWithText("目标检测").performClick()
        rule.onNodeWithText("目标计数").performClick()
        rule.onNodeWithText("从右到左").assertExists()
    }

    @Test
    fun cameraSettingsReachWorkData() {
        // onNode needs exactly one toggleable on the page; tapping it turns auto exposure off.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        edit("曝光时间", "20000")
        edit("增益调节", "12.5")
        edit("采样最长时间", "45")
        val params = WorkData.systemParams
        assertFalse(vm.vmdatas_c_auto_exposure.value)
        assertFalse(params.cAutoExposure)
        // 20000 is held to 10000, while the gain and the longest sampling time are kept.
        assertEquals("10000", params.cExposureTime)
        assertEquals("12.5", params.cAdjustPlus)
        assertEquals("45", params.hiSamplingMaxtime)
    }
}
