/*
 * Plays the menu through Robolectric the way a player would, from the story pages and the hero
 * choice to starting, loading, deleting and ending saved games. Each test starts with empty prefs,
 * drives taps through the shared helpers and answers every dialog with answer(). It then reads the
 * started Game intent and the Save files to check slots, dates, difficulty and ReviewNum.
 */
package com.dorrira.faultzone

import android.content.Intent
import android.view.View
import android.widget.Switch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.today

@RunWith(RobolectricTestRunner::class)
class GameTest {
    /** Starts a game from the game menu as a player does and returns the Game intent */
    private fun newGame(main: MainActivity, vararg switches: Int): Intent {
        // The game menu, then the story, then the story's end reach the start screen, screen 1.
        main.click(R.id.BtnGame); main.click(R.id.BtnStartStory); main.click(R.id.BtnEndStory)
        for (id in switches) main.click(id)
        // Yes on the start question brings up the loading screen; idle lets its 150 ms post run,
        // so the Game intent is started.
        main.click(R.id.BtnStart); main.answer(); idle()
        return main.started()
    }

    private fun visible(main: MainActivity, id: Int) = main.findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun storyPagesTurnAndLeadToTheStartScreen() {
        val main = launch()
        main.click(R.id.BtnGame); main.click(R.id.BtnStartStory)
        assertEquals(main.textData.storyTexts[1][0], main.text(R.id.TextViewStoryDesk))
        main.click(R.id.BtnStartEdit)
        assertEquals(main.textData.storyTexts[1][1], main.text(R.id.TextViewStoryDesk))
        main.click(R.id.BtnBackStory)
        assertFalse(visible(main, R.id.BtnBackStory))
        main.click(R.id.BtnEndStory); assertEquals(1, main.screen())
        // Back from the start screen returns to the story's last page: four entries, counting the
        // closing mark, give index 4 - 2 = 2.
        main.click(R.id.BtnBackStartEdit); assertEquals(4, main.screen())
        assertEquals(main.textData.storyTexts[1][2], main.text(R.id.TextViewStoryDesk))
        // Next on the last page leads to the start screen, not to the closing mark.
        main.click(R.id.BtnStartEdit); assertEquals(1, main.screen())
        main.click(R.id.BtnBackStartEditMain); assertEquals(8, main.screen())
    }

    @Test
    fun heroAndDifficultyShowTheChoice() {
        val main = launch()
        main.click(R.id.TextViewMan); main.click(R.id.TextViewWoman)
        // Man, then Woman: the second tap unwraps Man and wraps Woman.
        assertEquals("Man", main.text(R.id.TextViewMan))
        assertEquals("[ Woman ]", main.text(R.id.TextViewWoman))
        main.click(R.id.TextViewComplexity); assertEquals(6, main.screen())
        for (id in listOf(R.id.switchChech0, R.id.switchChech3, R.id.switchChech6)) main.click(id)
        // Switch 6 adds nothing, so 50 + 2 × 6.25 = 62.5.
        assertEquals("Difficulty [62.5%]", main.text(R.id.TextViewComplexity))
        main.click(R.id.BtnRandomComplexity)
        val on = (0..5).filter { main.findViewById<Switch>(unnamed.SWITCH_IDS[it])!!.isChecked }.size
        // Whatever the random draw, the label must match the count of switches 0 to 5 that ended
        // up on.
        assertEquals("Difficulty [${50f + 6.25f * on}%]", main.text(R.id.TextViewComplexity))
        main.click(R.id.BtnBackComplexity); assertEquals(1, main.screen())
    }

    @Test
    fun startAsksThenWritesANewSaveAndOpensTheGame() {
        val main = launch()
        main.click(R.id.TextViewWoman)
        val game = newGame(main, R.id.TextViewComplexity, R.id.switchChech0, R.id.switchChech7)
        // Screen 5 is the loading screen, and it shows one of the English tips.
        assertEquals(5, main.screen())
        assertTrue(main.text(R.id.TextViewTrain) in main.textData.trainTexts[1])
        assertEquals("Woman", prefs().getString("SaveNum_0", ""))
        assertEquals(today(), prefs().getString("SaveNumDataStart_0", ""))
        assertEquals(mapOf(0 to true, 1 to false, 7 to true), listOf(0, 1, 7).associateWith { prefs("Save_0").getBoolean("SaveComplexity$it", false) })
        assertEquals(0, game.getIntExtra("Slot", -1))
        assertEquals(Game::class.java.name, game.component!!.className)
        // Tapping the tip opens the game for SaveNumEnd again without writing a second save, so
        // ReviewNum counts two openings.
        main.click(R.id.TextViewTrain); idle()
        assertEquals(0, main.started().getIntExtra("Slot", -1))
        assertFalse(prefs().contains("SaveNum_1"))
        assertEquals(2, prefs().getInt("ReviewNum", 0))
    }

    @Test
    fun threeSavesAreTheMostAndNothingMoreIsWritten() {
        val main = launch()
        repeat(3) { newGame(main); main.onBackPressed() }
        main.click(R.id.BtnStart)
        // A fourth start only shows the slots-full message, and SaveNumEnd stays on the last slot
        // written.
        assertEquals(main.getString(R.string.slots_full), main.answer().getStringExtra("IngameStr"))
        assertEquals(2, prefs().getInt("SaveNumEnd", -1))
    }

    @Test
    fun loadScreenListsLoadsDeletesAndProceeds() {
        // Separate launches share the prefs, so the second save goes to slot 1 and becomes the
        // last played.
        newGame(launch(), R.id.TextViewComplexity, R.id.switchChech0, R.id.switchChech3)
        newGame(launch(), R.id.TextViewComplexity, R.id.switchChech6)
        val main = launch()
        main.click(R.id.BtnGame); main.click(R.id.BtnLoad); assertEquals(2, main.screen())
        assertEquals("Man [62.5%]", main.text(R.id.TextViewLoadName_1))
        // Slot 1 had only switch 6, which adds nothing, and the star marks the slot that
        // SaveNumEnd names.
        assertEquals("Man [50.0%] *", main.text(R.id.TextViewLoadName_2))
        assertEquals("1 day (0 km)\n\nHealth: 100\n\nStarted:\n" + today(), main.text(R.id.TextViewLoad_1))
        main.click(R.id.TextViewLoadName_1)
        assertEquals("62.5%\nHunger (+6.25%)\nStrong mutants (+6.25%)", main.answer().getStringExtra("IngameStr"))
        // Opening the first slot makes slot 0 the last played and dates it today.
        main.click(R.id.TextViewLoad_1); idle()
        assertEquals(0, main.started().getIntExtra("Slot", -1))
        assertEquals(0, prefs().getInt("SaveNumEnd", -1))
        assertEquals(today(), prefs().getString("SaveNumDataOld_0", ""))
        main.click(R.id.TextViewTrain)
        assertEquals(0, main.started().getIntExtra("Slot", -1))
        main.click(R.id.BtnGame); main.click(R.id.BtnLoad)
        // Deleting slot 1 clears its name and its Save_1 file and hides its row.
        main.click(R.id.BtnLoadDestroy_2); main.answer()
        assertFalse(prefs().contains("SaveNum_1") || visible(main, R.id.LLMainLoad_2))
        assertTrue(prefs("Save_1").all.isEmpty())
        main.onBackPressed(); main.click(R.id.BtnProceed); idle()
        assertEquals(0, main.started().getIntExtra("Slot", -1))
        // Five openings: two new games, the load, the tip tap and Proceed.
        assertEquals(5, prefs().getInt("ReviewNum", 0))
    }

    @Test
    fun gameStandInEndsTheRunAsksForAReviewOrCloses() {
        val game = Robolectric.buildActivity(Game::class.java, newGame(launch())).setup().get()
        // Children 1 to 3 of the root view group are the three buttons under test.
        val buttons = (1..3).map { (game.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup).getChildAt(it) }
        buttons[0].performClick()
        val end = launch(game.started())
        // Ending the run removes slot 0, hides Proceed and opens the credits message.
        assertFalse(prefs().contains("SaveNum_0") || end.findViewById<View>(R.id.BtnProceed)!!.visibility == View.VISIBLE)
        assertEquals(end.getString(R.string.credits_0), end.answer().getStringExtra("IngameStr"))
        buttons[1].performClick()
        // The second button asks the menu for the review prompt, tip "6", and the third reopens a
        // menu that finishes at once.
        assertEquals("6", launch(game.started()).answer().getStringExtra("IngameTip"))
        buttons[2].performClick()
        assertTrue(launch(game.started()).isFinishing)
    }

    @Test
    fun aNewSaveTakesTheFirstFreeSlotAndOnlyFlagsZeroToFiveAddProgress() {
        newGame(launch()); newGame(launch())
        // Two saves, then slot 0 deleted, leave 0 free and 1 taken.
        launch().run { click(R.id.BtnGame); click(R.id.BtnLoad); click(R.id.BtnLoadDestroy_1); answer() }
        // All eight switches on give 50 + 6 × 6.25 = 87.5, since 6 and 7 add nothing, and the save
        // takes slot 0.
        newGame(launch(), R.id.TextViewComplexity, *unnamed.SWITCH_IDS)
        assertEquals(0, prefs().getInt("SaveNumEnd", -1))
        val main = launch()
        main.click(R.id.BtnGame); main.click(R.id.BtnLoad)
        assertEquals("Man [87.5%] *", main.text(R.id.TextViewLoadName_1))
        assertEquals("Man [50.0%]", main.text(R.id.TextViewLoadName_2))
    }
}
