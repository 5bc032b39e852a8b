/*
 * Renders MainActivity once with native graphics, walks the view tree to print the texts on
 * screen, then reports the music state and any pending started activity before drawing the decor
 * view into a PNG.
 */
package com.dorrira.faultzone

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.FileOutputStream

/**
 * The start command: launches MainActivity under Robolectric, the host here, prints the texts of
 * the visible screen, whether the music plays and the dialog that opened, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Every data source reports a 1000 ms duration and no preparation delay, so the shadowed
        // music player can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // visible() attaches the window, so the decor view is laid out with a real width and
        // height for the bitmap.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val root = main.window.decorView
        fun print(view: View) {
            // isShown also checks the ancestors, so a whole hidden subtree is skipped.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) println(view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
        }
        print(root)
        println("music playing: ${main.musicPlayer.isPlaying}")
        // peek leaves the started intent in the queue; only a started activity carrying these
        // extras is printed as a dialog.
        shadowOf(main).peekNextStartedActivity()?.let { println("dialog: ${it.getStringExtra("IngameStrName")}: ${it.getStringExtra("IngameStr")}") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value 100 has no effect; the path is relative to the
        // working directory.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
