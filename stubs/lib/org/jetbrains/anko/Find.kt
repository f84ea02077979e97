// Stand-in for anko (org.jetbrains.anko), Kotlin helpers for Android; not the real library.
package org.jetbrains.anko

import android.view.View

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
