/*
 * Shows one of three bundled text documents, picked by the "what" intent extra, with simple
 * formatting. onCreate turns the extra into an asset name and a screen title.
 * loadMarkdownFromAssets then opens text/<name> as UTF-8 and passes its lines to performText.
 * performText turns a small Markdown subset (bullets, ## and ### headings, **bold**) into spans on
 * one SpannableStringBuilder and puts it in the text view. A missing or unknown extra gives a
 * blank title and no text.
 */
package gdz.domashka.reshebnik.account.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import androidx.appcompat.app.AppCompatActivity
import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.common.viewUtils.getPx
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_formatted_text.*
import org.jetbrains.anko.append

class TextActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_formatted_text)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val what = intent.getStringExtra("what")

        // An unrecognised or null extra maps to "", which fails the list check below, so no asset
        // is opened.
        val textName: String = when (what) {
            "PRIVACY_POLICY" -> {
                "privacy_policy"
            }
            "DISCLAIMER" -> {
                "disclaimer"
            }
            "ABOUT_US" -> {
                "about_us"
            }
            else -> {
                ""
            }
        }

        // The activity's title: onPostCreate hands it to the support action bar, over any title
        // set on the toolbar itself.
        title = when (what) {
            "PRIVACY_POLICY" -> {
                getString(R.string.privacy_policy)
            }
            "DISCLAIMER" -> {
                getString(R.string.disclaimer)
            }
            "ABOUT_US" -> {
                getString(R.string.about_us)
            }
            else -> {
                ""
            }
        }

        val list = arrayOf(
            "privacy_policy",
            "about_us",
            "disclaimer"
        )

        if (list.contains(textName)) {
            loadMarkdownFromAssets("text/$textName")
        }
    }

    private fun loadMarkdownFromAssets(assetsFilePath: String) {
        try {
            val streamReader = BufferedReader(
                InputStreamReader(
                    assets.open(assetsFilePath),
                    "UTF-8"
                )
            )
            // The sequence reads lazily from the reader, so it must be fully consumed inside use;
            // use then closes the reader and asset stream, even if formatting throws.
            val lineSequence = streamReader.lineSequence()
            streamReader.use { performText(lineSequence) }
        } catch (e: IOException) {
            // A missing asset or read failure is only logged, and the view stays empty.
            e.printStackTrace()
        }
    }

    private fun performText(lineSequence: Sequence<String>) {
        // The lazy quantifier keeps "**a** and **b**" as two matches instead of one match spanning
        // from the first marker to the last.
        val pattern = "\\*\\*(.*?)\\*\\*"
        val regex = Regex(pattern)

        val builder = builder {
            for (line in lineSequence) {

                when {
                    // Each line gets exactly one style, taken from its prefix; the Anko append
                    // overload attaches the given spans only to the text just appended.
                    line.startsWith("* ") -> {
                        append(
                            line.removePrefix("* "),
                            BulletSpan(getPx(16))
                        )
                        appendln()
                    }
                    line.startsWith("## ") -> {
                        // replace removes every "## " in the line, not only the prefix. "### "
                        // lines don't match here because their third character is '#'.
                        append(
                            line.replace("## ", ""),
                            StyleSpan(Typeface.BOLD),
                            RelativeSizeSpan(2f)
                        )
                        appendln()
                    }
                    line.startsWith("### ") -> {
                        append(
                            line.replace("### ", ""),
                            StyleSpan(Typeface.BOLD),
                            RelativeSizeSpan(1.5f)
                        )
                        appendln()
                    }
                    else -> {
                        // Ranges of the text inside each **bold** marker
                        val boldRanges = regex
                            .findAll(line)
                            .toList().map {
                                // Range of the captured text only, without the surrounding
                                // asterisks.
                                it.groups[1]?.range
                            }

                        if (boldRanges.isNotEmpty()) {
                            // now is the index in line just past the previous closing marker, so
                            // the plain text between matches is copied once.
                            var now = 0
                            for (match in boldRanges) {
                                if (match != null) {
                                    // match.first - 2 is where the opening "**" starts. For "a
                                    // **b** c" the group is 4..4, so "a " (0 until 2) is appended
                                    // here.
                                    append(
                                        line.subSequence(now, match.first - 2)
                                    )
                                    append(
                                        line.subSequence(
                                            match.first..match.last
                                        ),
                                        StyleSpan(Typeface.BOLD)
                                    )
                                    // Skips the two-char closing marker: for the example, 4 + 3 =
                                    // 7, leaving " c" for the tail append.
                                    now = match.last + 3
                                }
                            }
                            append(
                                line.subSequence(now, line.length)
                            )
                            // Every source line, the last included, ends with a newline in the
                            // output.
                            appendln()
                        } else {
                            append(line)
                            appendln()
                        }
                    }
                }

            }
        }

        setText(builder)
    }

    private fun setText(buf: Spanned) {
        text.text = buf
    }

    /**
     * Creates an empty builder, runs the block with it as receiver, and returns it. Because the
     * function is inline, the lambda is not allocated.
     */
    private inline fun builder(f: SpannableStringBuilder.() -> Unit): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        f.invoke(builder)
        return builder
    }
}
