/*
 * Opens TextActivity for each known what extra and compares the shown Spanned text with the
 * markdown-like asset read separately. List lines start with "* ", and headings start with "## "
 * or "### ". The marks are dropped from the shown text. "**" pairs become bold spans, headings
 * become wholly bold with a size span, and list lines get a bullet span. An unknown what shows
 * empty text and no title.
 */
package gdz.domashka.reshebnik

import android.content.Intent
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import gdz.domashka.reshebnik.account.activity.TextActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class TextPageTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(what: String) = start(TextActivity::class.java, Intent(app, TextActivity::class.java).putExtra("what", what))

    @Test
    fun eachPageShowsItsAssetWithBulletsHeadingsAndBoldSpans() {
        for ((what, asset, title) in listOf(Triple("ABOUT_US", "about_us", R.string.about_us),
                Triple("PRIVACY_POLICY", "privacy_policy", R.string.privacy_policy), Triple("DISCLAIMER", "disclaimer", R.string.disclaimer))) {
            val page = open(what)
            assertEquals(app.getString(title), page.findViewById<Toolbar>(R.id.toolbar).title)
            val text = page.findViewById<TextView>(R.id.text).text as Spanned
            val lines = app.assets.open("text/$asset").reader().readLines()
            // The shown text is the asset without its marks; bold spans cover what ** enclosed.
            val expected = StringBuilder()
            val bold = mutableListOf<String>()
            for (line in lines) {
                // For example, "## Intro" becomes "Intro" and "* item" becomes "item".
                val plain = line.removePrefix("* ").removePrefix("### ").removePrefix("## ")
                // The lazy group makes "**a** and **b**" give two bold pieces, a and b, instead of
                // one.
                Regex("\\*\\*(.*?)\\*\\*").findAll(plain).forEach { bold += it.groupValues[1] }
                expected.append(plain.replace("**", "")).append('\n')
                // A heading changed by stripping is expected to be wholly bold; list lines are
                // left out because only their ** pieces are bold.
                if (plain != line && !line.startsWith("* ")) bold += plain
            }
            assertEquals(expected.toString(), text.toString())
            assertEquals(bold, text.getSpans(0, text.length, StyleSpan::class.java)
                .filter { it.style == Typeface.BOLD }.sortedBy { text.getSpanStart(it) }
                .map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
            // One bullet span per list line, and one size span per line starting with "#".
            assertEquals(lines.count { it.startsWith("* ") }, text.getSpans(0, text.length, BulletSpan::class.java).size)
            assertEquals(lines.count { it.startsWith("#") }, text.getSpans(0, text.length, RelativeSizeSpan::class.java).size)
        }
        val unknown = open("TERMS")
        // An unrecognised what falls back to empty text and an absent or empty title.
        assertEquals("", unknown.findViewById<TextView>(R.id.text).text.toString())
        assertEquals("", unknown.findViewById<Toolbar>(R.id.toolbar).title?.toString() ?: "")
    }
}
