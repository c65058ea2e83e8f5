// Stand-in for Anko's view DSL and view helpers (org.jetbrains.anko): Anko is not served on Maven
// Central. Written from this project's callers: AnkoComponent / AnkoContext with textView and
// themedButton, textColor, textSizeDimen, matchParent / wrapContent, windowManager and
// SpannableStringBuilder.append(text, spans).
package org.jetbrains.anko

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StyleRes

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

interface AnkoComponent<T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Holds the views built through it; [view] is the first one, left without a parent. */
class AnkoContext<T>(val ctx: Context, val owner: T) : ViewManager {
    private var first: View? = null

    val view: View
        get() = first ?: throw IllegalStateException("No view was added to this AnkoContext")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null || first != null) return
        if (params != null) view.layoutParams = params
        first = view
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        view?.layoutParams = params
    }

    override fun removeView(view: View?) {
        if (view === first) first = null
    }

    companion object {
        fun <T> create(ctx: Context, owner: T): AnkoContext<T> = AnkoContext(ctx, owner)
    }
}

private val ViewManager.viewContext: Context
    get() = when (this) {
        is AnkoContext<*> -> ctx
        is View -> context
        else -> throw IllegalArgumentException("$this is neither an AnkoContext nor a View")
    }

private fun <V : View> ViewManager.add(view: V): V {
    if (this is ViewGroup) addView(view) else addView(view, null)
    return view
}

fun ViewManager.textView(text: CharSequence?, init: TextView.() -> Unit): TextView =
    add(TextView(viewContext).apply {
        setText(text)
        init()
    })

fun ViewManager.themedButton(@StyleRes theme: Int, init: Button.() -> Unit): Button =
    add(Button(ContextThemeWrapper(viewContext, theme)).apply(init))

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** Write-only: sets the text size (in pixels) from a dimension resource. */
var TextView.textSizeDimen: Int
    get() = throw UnsupportedOperationException("textSizeDimen is write-only")
    set(value) = setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(value))

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/** Appends [text] and sets each of [spans] over it. */
fun SpannableStringBuilder.append(text: CharSequence, vararg spans: Any): SpannableStringBuilder {
    val start = length
    append(text)
    for (span in spans) setSpan(span, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}
