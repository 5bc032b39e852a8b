/*
 * Robolectric tests that drive MainActivity's mod pack screens by clicks and Back presses, then
 * check the "SaveMod" preferences, the started intents and which views are visible. Most tests
 * begin with openModPack, which launches the activity, clicks the mod button and accepts the
 * warning. Calling openModPack a second time in the same test shows that the stored values are
 * read back into a fresh screen.
 */
package com.dorrira.faultzone

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModPackTest {
    /** Mods on the main menu, its warning answered yes */
    private fun openModPack(): MainActivity { val main = launch(); main.click(R.id.BtnMod); main.answer(); return main }

    /**
     * The non-null assertion makes a missing view fail the test with an exception rather than
     * return null.
     */
    private fun MainActivity.field(id: Int) = findViewById<EditText>(id)!!

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    private fun MainActivity.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun warningOpensTheScreenAndTheSettingsAreStoredAndReadBack() {
        val main = launch()
        // Declining the warning leaves screen() at 0, while accepting it moves screen() to 7.
        main.click(R.id.BtnMod); main.answer(yes = false); assertEquals(0, main.screen())
        main.click(R.id.BtnMod); main.answer(); assertEquals(7, main.screen())
        main.click(R.id.BtnSettingModPack)
        main.field(R.id.ETModPackGlobal).setText("Winter everywhere")
        main.onBackPressed()
        // Back stores both keys, and the untouched OneStory field is stored as an empty string.
        assertEquals(mapOf("Global" to "Winter everywhere", "OneStory" to ""), prefs("SaveMod").all)
        assertTrue(main.visible(R.id.LLModPack) && main.visible(R.id.BtnSettingModPackSendAdmin))
        val again = openModPack()
        assertTrue(again.visible(R.id.BtnSettingModPackSendAdmin))
        again.click(R.id.BtnSettingModPack)
        assertEquals("Winter everywhere", again.field(R.id.ETModPackGlobal).text.toString())
    }

    @Test
    fun eventRowsAreAddedRemovedRenumberedAndStored() {
        val main = openModPack()
        main.click(R.id.BtnEventModPack)
        main.field(R.id.ETModPackEvent_0).setText("Storm")
        // Row 0 comes from the layout and three more are added here; they are filled "A", "B" and
        // "", and the third child of the first added row's parent removes row "A".
        repeat(3) { main.click(R.id.BtnEventModPackAdd) }
        listOf("A", "B", "").forEachIndexed { i, text -> main.modEventFields[i].setText(text) }
        (main.modEventLabels[0].parent as ViewGroup).getChildAt(2).performClick()
        // After the removal the labels are renumbered, so "B" moves to index 0 as "Event 1".
        assertEquals(listOf("Event 1", "Event 2"), main.modEventLabels.map { it.text.toString() })
        assertEquals("B", main.modEventFields[0].text.toString())
        main.onBackPressed()
        // The blank row is not stored, leaving one extra event: EventNum 1, held under Event_0.
        assertEquals(mapOf("Event" to "Storm", "Event_0" to "B", "EventNum" to 1), prefs("SaveMod").all)
        assertTrue(main.visible(R.id.LLModPackSetting))
        val again = openModPack()
        again.click(R.id.BtnEventModPack)
        assertEquals("Storm", again.field(R.id.ETModPackEvent_0).text.toString())
        assertEquals(listOf("B"), again.modEventFields.map { it.text.toString() })
        (again.modEventLabels[0].parent as ViewGroup).getChildAt(2).performClick()
        again.onBackPressed(); again.onBackPressed(); again.click(R.id.BtnEventModPack)
        assertTrue(again.modEventFields.isEmpty())
    }

    @Test
    fun sendMailsThePackThenKeepsItAsSentAndHides() {
        prefs("SaveMod").edit().putString("Global", "Dust").putInt("EventNum", 0).apply()
        prefs().edit().putBoolean("ModPack", true).apply()
        val main = openModPack()
        main.click(R.id.BtnSettingModPackSendAdmin)
        // The text lists each key=value pair on its own line, sorted by key: EventNum comes before
        // Global.
        assertEquals("EventNum=0\nGlobal=Dust", main.started().getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(prefs("SaveMod").all, prefs("SaveModBack").all)
        // The default true means a missing ModPack key would fail this check, so the flag must
        // have been written as false.
        assertFalse(prefs().getBoolean("ModPack", true) || main.visible(R.id.BtnSettingModPackSendAdmin))
    }

    @Test
    fun startModPackBeginsANewGameThatUsesIt() {
        val main = openModPack()
        main.click(R.id.BtnStartModPack); main.answer(); idle()
        assertTrue(main.started().getBooleanExtra("ModPack", false))
        // Starting the pack also stores SaveNumEnd as 0; the default -1 tells an unwritten key
        // apart.
        assertEquals(0, prefs().getInt("SaveNumEnd", -1))
        main.onBackPressed(); main.click(R.id.BtnGame); main.click(R.id.BtnStartStory); main.click(R.id.BtnEndStory)
        main.click(R.id.BtnStart); main.answer(); idle()
        // The default true makes this pass only if the ordinary start path puts ModPack false in
        // the intent explicitly.
        assertFalse(main.started().getBooleanExtra("ModPack", true))
    }
}
