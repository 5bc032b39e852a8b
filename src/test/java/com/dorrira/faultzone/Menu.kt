/*
 * Robolectric helpers that drive MainActivity as a player would: launch it, tap views, read texts
 * and the visible screen, move time on and answer the dialogs it starts. Dialogs are separate
 * Ingame activities, so answer builds one from the last started intent and feeds its result back
 * to the menu.
 */
package com.dorrira.faultzone

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** Starts the menu as the launcher does, the music known to the host's player; past the first-run dialog unless firstRun */
fun launch(intent: Intent = Intent(), firstRun: Boolean = false): MainActivity {
    // Gives every media source a length of 1000 ms and no prepare delay, so the menu's player can
    // be prepared and started.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    // A stored OneStart mark skips the first-run dialog.
    if (!firstRun) prefs().edit().putString("OneStart", "seen").apply()
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

fun prefs(name: String = "Save") = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)!!

fun MainActivity.click(id: Int) = findViewById<View>(id)!!.performClick()

fun MainActivity.text(id: Int) = findViewById<android.widget.TextView>(id)!!.text.toString()

/** The index of the one visible child of LLMain */
fun MainActivity.screen() = (0..8).single { findViewById<LinearLayout>(R.id.LLMain)!!.getChildAt(it).visibility == View.VISIBLE }

/** Runs what the menu posted, the loading screen's 150 ms */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

/** The activity that the menu started last */
fun android.app.Activity.started(): Intent = shadowOf(this).nextStartedActivity

/** Opens the dialog that the menu asked for, as the system does, presses yes or no and hands the result back */
fun MainActivity.answer(yes: Boolean = true, code: String = ""): Intent {
    // started takes the intent off the queue, so each request is answered only once.
    val request = started()
    val dialog = Robolectric.buildActivity(Ingame::class.java, request).setup().get()
    // A dialog that finished itself in onCreate, as when another is already open, gets no tap.
    if (!dialog.isFinishing) {
        dialog.findViewById<EditText>(R.id.IngameCode)!!.setText(code)
        dialog.findViewById<View>(if (yes) R.id.IngameYes else R.id.IngameNo)!!.performClick()
    }
    // Hands the result to the menu's onActivityResult; with nothing set, that is RESULT_CANCELED
    // with no data.
    shadowOf(this).receiveResult(request, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
    return request
}
