package com.zalsavel.aisc_1_app

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Runs the camera's stand-in (stubs/camera_stand_in.py) on a detections file; keeps its request log. */
class CameraStandIn(detections: List<String> = emptyList(), vararg options: String) : AutoCloseable {
    val requests = CopyOnWriteArrayList<String>()
    private val process: Process

    init {
        val file = File.createTempFile("detections", ".jsonl")
        file.deleteOnExit()
        file.writeText(detections.joinToString("\n"))
        process = ProcessBuilder("python3", "stubs/camera_stand_in.py", file.path, *options)
            .redirectErrorStream(true).start()
        val ready = CountDownLatch(1)
        thread(isDaemon = true) {
            process.inputStream.bufferedReader().forEachLine {
                if (it.startsWith("ready")) ready.countDown()
                if (it.startsWith("http:")) requests += it
            }
        }
        check(ready.await(10, TimeUnit.SECONDS)) { "camera stand-in did not start" }
    }

    fun sent(path: String) = requests.filter { " $path" in it }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

/** The node that follows a row's "label: " text, e.g. the row's button or edit field. */
fun ComposeTestRule.nodeAfter(label: String): SemanticsNodeInteraction {
    val labelNode = onNodeWithText("$label: ").fetchSemanticsNode()
    val siblings = labelNode.parent!!.children
    val next = siblings[siblings.indexOfFirst { it.id == labelNode.id } + 1]
    return onNode(SemanticsMatcher("node after $label") { it.id == next.id })
}

/** Waits up to 10 s, idling the main looper in between (the app posts work to Dispatchers.Main). */
fun ComposeTestRule.waitFor(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        waitForIdle()
        if (what()) return
        check(System.currentTimeMillis() < end) { "condition not met in 10 s" }
        Thread.sleep(20)
    }
}
