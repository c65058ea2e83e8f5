/*
 * Tests SendMessageActivity, a contact form whose TYPE extra chooses the request type sent to the
 * server. fill types the email, message and phone and presses send. The screen first checks the
 * address format and a non-empty message, showing a toast and sending nothing if either fails.
 * Otherwise it posts a form with types, email, message, tel and eventId. Acceptance hides send and
 * shows done with the thanks text, while refusal shows something_wrong in the same view and leaves
 * the form usable. For type other, a subject spinner switches between addIco, which shows the
 * phone field, and adv.
 */
package gdz.domashka.reshebnik

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import gdz.domashka.reshebnik.account.activity.SendMessageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class SendMessageTest : AppTest() {
    /**
     * Int values become int extras and everything else is cast to String, so EVENT_ID arrives as
     * an int.
     */
    private fun open(vararg extras: Pair<String, Any>) = start(SendMessageActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SendMessageActivity::class.java).apply {
            extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v as String) }
        })

    private fun SendMessageActivity.fill(email: String, message: String, tel: String = "") {
        findViewById<EditText>(R.id.emailInput).setText(email)
        findViewById<EditText>(R.id.messageInput).setText(message)
        findViewById<EditText>(R.id.phoneInput).setText(tel)
        findViewById<View>(R.id.send).performClick()
    }

    private fun SendMessageActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun reportedMistakeReachesTheServerWithItsBookAndShowsDone() {
        val screen = open("TYPE" to "sendErrorIco", "EVENT_ID" to 12)
        assertEquals(false, screen.visible(R.id.subjectSpinner))
        assertEquals(screen.getString(R.string.title_report_mistake), screen.supportActionBar?.title)
        // Remembers the form count, so the two rejected sends can be shown to post nothing.
        val sent = server.forms().size
        // The first address fails the local format check, and the toast says so.
        screen.fill("reader@example", "Ошибка в ответе к упражнению 3")
        assertEquals(screen.getString(R.string.correct_address_required), ShadowToast.getTextOfLatestToast())
        screen.fill("reader@example.com", "")
        assertEquals(screen.getString(R.string.message_required), ShadowToast.getTextOfLatestToast())
        assertEquals(sent, server.forms().size)

        screen.fill("reader@example.com", "Ошибка в ответе к упражнению 3")
        waitUntil { screen.visible(R.id.done) }
        val form = server.forms().last()
        assertEquals(listOf("sendErrorIco", "reader@example.com", "Ошибка в ответе к упражнению 3", "12"),
            listOf(form["types"], form["email"], form["message"], form["eventId"]))
        assertEquals(false, screen.visible(R.id.send))
        assertEquals(screen.getString(R.string.thanks), screen.findViewById<TextView>(R.id.thanks).text.toString())
    }

    @Test
    fun subjectSetsTheTypeAndShowsThePhoneOnlyForANewBook() {
        val screen = open("TYPE" to "other")
        val spinner = screen.findViewById<Spinner>(R.id.subjectSpinner)
        // The screen opens with type other and no phone field until a subject is picked.
        assertEquals("other" to false, screen.type to screen.visible(R.id.phoneInputLayout))
        // Selection 0 sets addIco and shows the phone field, and selection 1 sets adv and hides
        // it. Spinner selection is delivered later, hence the waits.
        spinner.setSelection(0)
        waitUntil { screen.visible(R.id.phoneInputLayout) }
        spinner.setSelection(1)
        waitUntil { screen.type == "adv" && !screen.visible(R.id.phoneInputLayout) }
        spinner.setSelection(0)
        waitUntil { screen.type == "addIco" }
        screen.fill("ivan@example.com", "Добавьте решебник по геометрии 8 класса", "+7 900 123-45-67")
        waitUntil { screen.visible(R.id.done) }
        val form = server.forms().last()
        // With no EVENT_ID extra, the form carries -1 as eventId.
        assertEquals(listOf("addIco", "+7 900 123-45-67", "-1"), listOf(form["types"], form["tel"], form["eventId"]))
    }

    @Test
    fun refusedFormShowsTheErrorView() {
        val screen = open("TYPE" to "adv")
        // Spaces pass the screen's empty check; the server refuses a blank message.
        screen.fill("ivan@example.com", "   ")
        // A refusal reuses the thanks view for the error text, so its visibility alone does not
        // tell success from failure.
        waitUntil { screen.visible(R.id.thanks) }
        assertEquals(screen.getString(R.string.something_wrong), screen.findViewById<TextView>(R.id.thanks).text.toString())
        assertEquals(false, screen.visible(R.id.done))
        assertEquals(true, screen.findViewById<View>(R.id.send).isEnabled)
    }

    @Test
    fun aNewBookOfferShowsThePhoneField() {
        val screen = open("TYPE" to "addIco")
        assertEquals(true to false, screen.visible(R.id.phoneInputLayout) to screen.visible(R.id.subjectSpinner))
    }

    @Test
    fun afterARefusalTheFormIsBackAndASecondSendSucceeds() {
        val screen = open("TYPE" to "adv")
        screen.fill("ivan@example.com", "   ")
        waitUntil { screen.visible(R.id.thanks) }
        // After a refusal, send and the message field are visible again, and the phone field stays
        // hidden for adv.
        assertEquals(listOf(true, true, false), listOf(R.id.send, R.id.messageInputLayout, R.id.phoneInputLayout).map { screen.visible(it) })
        screen.fill("ivan@example.com", "Реклама на сайте")
        waitUntil { screen.visible(R.id.done) }
        assertEquals(screen.getString(R.string.thanks), screen.findViewById<TextView>(R.id.thanks).text.toString())
    }
}
