/*
 * Hosts the Compose UI: on creation it turns on edge-to-edge drawing, then sets
 * MainActivityContent as the window's content.
 */
package com.galtavan.theredlettersstudyapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            MainActivityContent()
        }
    }
}
