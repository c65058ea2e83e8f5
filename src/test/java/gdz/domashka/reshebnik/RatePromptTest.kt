/*
 * Covers the rating prompt that MainScreen shows when UserInfo.needToShowFeedbackDialog allows it.
 * A DialogYesNo first asks whether the user enjoys the app. No leads to DialogFeedback, whose text
 * reaches the test server as a negative rate. Yes leads to a second DialogYesNo, whose yes opens
 * the store page with ACTION_VIEW. The timing rule is probed by calling needToShowFeedbackDialog
 * repeatedly, and the results show that each call counts as one more app start.
 */
package gdz.domashka.reshebnik

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import gdz.domashka.reshebnik.common.UserInfo
import gdz.domashka.reshebnik.common.themedAlert
import gdz.domashka.reshebnik.dialogs.DialogFeedback
import gdz.domashka.reshebnik.dialogs.DialogYesNo
import gdz.domashka.reshebnik.main.view.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RatePromptTest : AppTest() {
    /** Starts MainScreen on a guest's 15th start, when the prompt is due. */
    private fun mainOnTheDueStart(): MainScreen {
        // One short of 15, so the start that MainScreen performs brings the count to 15 and the
        // prompt becomes due.
        UserInfo.appStartedCount = 14
        return start(MainScreen::class.java)
    }

    private inline fun <reified T : DialogFragment> MainScreen.shown(): T {
        // Dialog fragments attach asynchronously, so this polls until exactly one fragment of type
        // T has its view; the single() below then cannot fail.
        waitUntil { supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.view != null }
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun DialogYesNo.answer(title: Int, button: Int) {
        // The title is checked first, so the test fails clearly if a different question is on
        // screen.
        assertEquals(getString(title), requireView().findViewById<TextView>(R.id.dialog_yes_no_title).text.toString())
        requireView().findViewById<TextView>(button).performClick()
    }

    @Test
    fun notReallySendsTheTypedFeedback() {
        val main = mainOnTheDueStart()
        main.shown<DialogYesNo>().answer(R.string.enjoying_im, R.id.dialog_no)
        val feedback = main.shown<DialogFeedback>()
        feedback.requireView().findViewById<EditText>(R.id.dialog_feedback_text).setText("Не хватает ответов по геометрии за 8 класс")
        feedback.requireView().findViewById<TextView>(R.id.dialog_feedback_send).performClick()
        waitUntil { server.negativeRates().any { it["message"] == "Не хватает ответов по геометрии за 8 класс" } }
    }

    @Test
    fun yesThenSureOpensTheStorePage() {
        val main = mainOnTheDueStart()
        main.shown<DialogYesNo>().answer(R.string.enjoying_im, R.id.dialog_yes)
        main.shown<DialogYesNo>().answer(R.string.review_pm, R.id.dialog_yes)
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=gdz.domashka.reshebnik", store.dataString)
    }

    @Test
    fun theStartCountTheDayAndTheRefusalCapDecide() {
        // Each call counts one start; for a guest, only the 15th of twenty calls returns true.
        assertEquals(listOf(15), (1..20).filter { UserInfo.needToShowFeedbackDialog() })
        UserInfo.clear()
        UserInfo.registered = true
        // A registered user is asked earlier, on the 10th call.
        assertEquals(listOf(10), (1..20).filter { UserInfo.needToShowFeedbackDialog() })
        // Already asked today: the 15th start stays quiet.
        UserInfo.clear()
        // feedbackUnCompleted records the refusal time, and a refusal on the same day keeps the
        // prompt away even at the due count.
        UserInfo.feedbackUnCompleted()
        UserInfo.appStartedCount = 14
        assertFalse(UserInfo.needToShowFeedbackDialog())
        // Five refusals still allow the prompt, the sixth ends it.
        UserInfo.clear()
        UserInfo.feedbackUncompletedCount = 5
        UserInfo.appStartedCount = 14
        assertTrue(UserInfo.needToShowFeedbackDialog())
        UserInfo.feedbackUncompletedCount = 6
        UserInfo.appStartedCount = 14
        assertFalse(UserInfo.needToShowFeedbackDialog())
    }

    @Test
    fun aPromptDeclinedAYearAgoIsDueAgain() {
        UserInfo.feedbackUnCompleted()
        val prefs = UserInfo.preferences
        // Moves the stored time back 365 days, at 86,400,000 ms per day, so the same refusal now
        // lies a year in the past.
        prefs.edit().putLong("feedbackLastShowTime", prefs.getLong("feedbackLastShowTime", 0) - 365 * 86_400_000L).commit()
        assertTrue(UserInfo.needToShowFeedbackDialog())
    }

    @Test
    fun aQuestionWithoutTitleShowsNone() {
        val main = start(MainScreen::class.java)
        // themedAlert with no arguments still shows a DialogYesNo, and its title is empty text.
        main.supportFragmentManager.themedAlert()
        assertEquals("", main.shown<DialogYesNo>().requireView().findViewById<TextView>(R.id.dialog_yes_no_title).text.toString())
    }
}
