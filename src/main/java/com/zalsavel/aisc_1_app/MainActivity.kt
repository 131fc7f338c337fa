/*
 * Startup for the app: it gives WorkData this activity as context, starts TaskManager's background
 * work, then shows TablesWidget inside a dark Material theme.
 */
package com.zalsavel.aisc_1_app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color
import com.zalsavel.aisc_1_app.ui.theme.D_Color_MainBGC
import com.zalsavel.aisc_1_app.ui.theme.D_Color_Press
import com.zalsavel.aisc_1_app.widget.TablesWidget

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The context is set first, so it is in place before TaskManager.start calls into
        // WorkData.
        WorkData.setContext(this)
        // This runs on every onCreate, including recreation, and each start replaces the view
        // models, so the detection count restarts at 0.
        TaskManager.start()
        setContent {
            // primary/secondary are the selected option's button and text colours
            MaterialTheme(colorScheme = darkColorScheme(primary = D_Color_Press, secondary = Color.White)) {
                Surface(color = D_Color_MainBGC, contentColor = Color.White) {
                    TablesWidget()
                }
            }
        }
    }
}
