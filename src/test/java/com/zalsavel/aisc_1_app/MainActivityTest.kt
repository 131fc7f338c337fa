/*
 * Starts the app with a camera process answering, checks the first screen's title, setting page
 * and tab bar, then saves a drawing of the window as a PNG.
 */
package com.zalsavel.aisc_1_app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app's start: the camera stand-in and MainActivity; leaves target/screenshots/main.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * As a field it is created before the rule launches the activity, so the app's first search
     * can find it.
     */
    private val camera = CameraStandIn()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stop() = camera.close()

    @Test
    fun startShowsTitleSettingTabAndTabBar() {
        rule.waitFor { WorkData.cameraWorkingInfo.cameraInfo != null }
        rule.onNodeWithText("AI Camera").assertIsDisplayed()
        rule.onNodeWithText("检测设置").assertIsDisplayed()
        rule.onNodeWithText("AI分数: ").assertIsDisplayed()
        rule.onNodeWithText("运行").assertIsDisplayed()
        rule.onNodeWithText("设置").assertIsDisplayed()

        rule.waitForIdle()
        // waitForIdle first, so the drawing shows the settled screen.
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The screenshot.dir system property overrides the output folder; compress must succeed or
        // the test fails.
        val file = File(System.getProperty("screenshot.dir") ?: "target/screenshots", "main.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
        println("screenshot: ${file.absolutePath}")
    }
}
