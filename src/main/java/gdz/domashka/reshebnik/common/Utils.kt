/*
 * Extension helpers for an Android app cover Rx disposables, view inflation and sizing, activity
 * results, share and browser intents, dialog display, asset typefaces, background tinting and
 * countdown text. The timer path works like this: initTimer or initEndTimer turn epoch-second
 * bounds into remaining seconds, then getTimerM splits them into days, hours, minutes and seconds
 * with the ratio constants and looks each part up in digestMap. The tinting helpers pick by SDK
 * level. On older levels they swap in a drawable resource first; on newer ones they tint the
 * existing background.
 */
package gdz.domashka.reshebnik.common

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.util.StateSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.AnyRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import gdz.domashka.reshebnik.R
import gdz.domashka.reshebnik.app.AppStart
import gdz.domashka.reshebnik.common.viewUtils.getPx
import gdz.domashka.reshebnik.dialogs.DialogFeedback
import gdz.domashka.reshebnik.dialogs.DialogYesNo

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

import org.jetbrains.anko.windowManager

/**
 * A null disposable is skipped, so `disposables += maybeNull` needs no check at the call site.
 */
operator fun CompositeDisposable.plusAssign(subscribe: Disposable?) {
    if (subscribe != null) add(subscribe)
}

fun ViewGroup.inflate(layoutRes: Int): View {
    // Passing attachToRoot false gives the view layout params from this parent but does not add
    // it, so the caller must add it.
    return (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(layoutRes, this, false)
}

/**
 * Copies into a new ArrayList and shuffles the copy, so the receiver keeps its order.
 */
fun <T> List<T>.shuffle(): List<T> {
    val list = ArrayList<T>()
    list.addAll(this)
    Collections.shuffle(list)
    return list
}

/**
 * begin and end are epoch seconds. Before begin it counts down to begin, after that to end.
 * Example: now 1000, begin 900, end 1600 gives 600 seconds, which returns ["00","00","10","00"].
 */
fun initTimer(begin: Int, end: Int): Array<String> {
    val cal: Calendar = Calendar.getInstance()
    val time: Int = (cal.timeInMillis / 1000).toInt()

    val endD = if (begin <= time) {
        end - time
    } else {
        begin - time
    }

    return getTimerM(endD)
}

fun initEndTimer(end: Long): Array<String> {
    // end is in epoch seconds, and the current time is truncated to whole seconds before
    // subtracting.
    var timeFirst = end - (System.currentTimeMillis() / 1000).toInt()
    return getTimerM(timeFirst.toInt())
}

/**
 * Integer division peels off each unit and subtracts it before the next. Example: 90061 is 1 day
 * with 3661 left, then 1 hour with 61 left, then 1 minute and 1 second, giving
 * ["01","01","01","01"]. Days of 10 or more are printed unpadded.
 */
fun getTimer(d: Int): Array<String> {
    var d = d
    val days = d / DAY_RATIO
    d -= DAY_RATIO * days
    val hours = d / HOURS_RATIO
    d -= HOURS_RATIO * hours
    val minutes = d / MINUTES_RATIO
    d -= MINUTES_RATIO * minutes
    val seconds = d / SECONDS_RATIO
    d -= SECONDS_RATIO * seconds

    val r0 = if (days < 10) String.format(TIME_MASK, days) else days.toString()
    val r1 = String.format(TIME_MASK, hours)
    val r2 = String.format(TIME_MASK, minutes)
    val r3 = String.format(TIME_MASK, seconds)
    return arrayOf(r0, r1, r2, r3)
}

fun Int.dig2Str(): String {
    // Any value below 10 gets a leading zero.
    return if (this < 10) "0$this" else this.toString()
}

/**
 * Splits the seconds the same way as getTimer but formats through digestMap. Days below 60 come
 * from the map, and larger counts print as plain digits. A part outside 0..59 becomes "". For
 * example, -5 seconds leaves days, hours and minutes at 0 and seconds at -5, giving
 * ["00","00","00",""].
 */
fun getTimerM(d: Int): Array<String> {
    var d = d
    val days = d / DAY_RATIO
    d -= DAY_RATIO * days
    val hours = d / HOURS_RATIO
    d -= HOURS_RATIO * hours
    val minutes = d / MINUTES_RATIO
    d -= MINUTES_RATIO * minutes
    val seconds = d / SECONDS_RATIO
    d -= SECONDS_RATIO * seconds

    val r0 = if (days < 60) digestMap[days] ?: "" else days.toString()
    val r1 = digestMap[hours] ?: ""
    val r2 = digestMap[minutes] ?: ""
    val r3 = digestMap[seconds] ?: ""
    return arrayOf(r0, r1, r2, r3)
}

fun Context.showUrlIntent(url: String) {
    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // If no app handles the URI, startActivity throws ActivityNotFoundException, and nothing here
    // catches it.
    startActivity(browserIntent)
}

fun Activity.sayNeedFinish() {
    val intent = Intent()
    intent.putExtra("some_key", "String data")
    // Reports RESULT_OK with a fixed extra and then closes the activity.
    setResult(Activity.RESULT_OK, intent)
    finish()
}

// Result code 444 asks the caller to recreate itself
fun Activity.sayNeedRecreate() {
    val intent = Intent()
    intent.putExtra("some_key", "String data")
    setResult(444, intent)
    finish()
}

// Result code 333 asks the caller to reload; the activity stays open
fun Activity.sayNeedReload() {
    val intent = Intent()
    intent.putExtra("some_key", "String data")
    // Only sets the result; the caller sees code 333 once this activity finishes some other way.
    setResult(333, intent)
}

fun Context.shareText(shareBody: String) {
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.type = "text/plain"
    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
    // The chooser title comes from the share_ico string resource.
    startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.share_ico)))
}

fun Context.openSite(link: String?, btnURL: String?) {
    // A link opens only if it matches Patterns.WEB_URL and ends in ".pdf"; any other link does
    // nothing.
    if (link != null && Patterns.WEB_URL.matcher(link).matches() && link.endsWith(".pdf")) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // An exception from startActivity, such as when no viewer is installed, is swallowed, so
        // the call fails silently.
        try {
            startActivity(intent)
        } catch (ignored: Exception) {
        }
    }
}

/**
 * Uses the same pattern check as openSite, without the ".pdf" requirement.
 */
fun isValidUrl(link: String?) = link != null && Patterns.WEB_URL.matcher(link).matches()

fun Fragment.openSite(link: String?, btnURL: String?) {
    // Returns without doing anything when the fragment is not attached to a context.
    val ctx = context ?: return
    ctx.openSite(link, btnURL)
}

/**
 * A null receiver does nothing. Any Throwable from the lambda is logged under tag "TIN" and
 * swallowed, and the lambda's result is discarded.
 */
fun <R> (() -> R)?.tryInvoke() {
    if (this != null) {
        try {
            this()
        } catch (e: Throwable) {
            Log.i("TIN", "Can't invoke method")
            e.printStackTrace()
        }
    }
}

inline
/**
 * commitAllowingStateLoss lets the dialog be added after onSaveInstanceState without an
 * IllegalStateException. The transaction can then be lost if state is restored.
 */
fun DialogFragment.showAllowingStateLoss(manager: FragmentManager, tag: String = "") {
    manager.beginTransaction().apply {
        add(this@showAllowingStateLoss, tag)
    }.commitAllowingStateLoss()
}

/**
 * Acts only on large and xlarge screens. The receiver must be an Activity, rootView must have
 * MarginLayoutParams, and rootView's parent must be a ViewGroup, or the casts throw.
 */
fun Context.checkScreenSize(rootView: ViewGroup, background: Int = Color.WHITE) {
    with(resources) {
        if ((configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK != Configuration.SCREENLAYOUT_SIZE_LARGE) &&
            (configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK != Configuration.SCREENLAYOUT_SIZE_XLARGE)
        ) return
    }
    val typedValue = TypedValue()
    // Resolves the theme's actionBarSize in pixels, falling back to 0 when the theme lacks it.
    val actionBarHeight =
        if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
            TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            )
        else 0

    val display = (this as Activity).windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    // Each side margin is half of what is left after 8 action-bar heights. Example: width 1600 and
    // bar 112 give (1600 - 896) / 2 = 352 px per side.
    val width = (size.x - actionBarHeight * 8) / 2

    with(rootView.layoutParams as ViewGroup.MarginLayoutParams) {
        MarginLayoutParamsCompat.setMarginEnd(this, width)
        MarginLayoutParamsCompat.setMarginStart(this, width)
        rootView.layoutParams = this
    }
    rootView.invalidate()
    val bgLayoutView = (rootView.parent as ViewGroup)
    // Colours the parent, white by default, so the area exposed by the margins has a background.
    bgLayoutView.background = ColorDrawable(background)
}

val Context.windowWidth: Int
    get() {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }

/**
 * layoutParams must already be set; reassigning them makes the view lay out again.
 */
fun View.setLayoutSize(width: Int, height: Int) {
    val params = layoutParams
    params.width = width
    params.height = height
    layoutParams = params
}

fun View.setLayoutSizeAndGravity(width: Int, height: Int, gravity: Int) {
    // Only valid for children of a FrameLayout, because the cast throws otherwise.
    val params = layoutParams as FrameLayout.LayoutParams
    params.width = width
    params.height = height
    params.gravity = gravity
    layoutParams = params
}

fun Context.uriToResource(@AnyRes resId: Int): Uri {
    val res = resources
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId) + '/' + res.getResourceEntryName(resId)
    )
}

/**
 * A configured DialogYesNo is shown with an empty tag, and applyFunc runs before show so its
 * settings are in place first.
 */
inline fun FragmentManager.themedAlert(
    title: CharSequence? = null,
    crossinline applyFunc: DialogYesNo.() -> Unit = {}
) {
    DialogYesNo().apply {
        // A null title shows as no title.
        setTitle(
            title?.toString().orEmpty()
        )
        applyFunc(this)
        show(this@themedAlert, "")
    }
}

inline fun FragmentManager.feedbackDialog(
    crossinline applyFunc: DialogFeedback.() -> Unit = {}
) {
    DialogFeedback().apply {

        // Configuration must happen before show, as with themedAlert.
        applyFunc(this)
        show(this@feedbackDialog, "")
    }
}


/**
 * Every read loads a new Typeface from assets and nothing is cached, so callers should keep the
 * result; the same holds for regular, medium and bold.
 */
val TextView.light: Typeface
    get() = Typeface.createFromAsset(
        context.assets,
        "fonts/Roboto-Light.ttf"
    )


val TextView.regular: Typeface
    get() = Typeface.createFromAsset(
        context.assets,
        "fonts/Roboto-Regular.ttf"
    )


val TextView.medium: Typeface
    get() = Typeface.createFromAsset(
        context.assets,
        "fonts/Roboto-Medium.ttf"
    )

/**
 * The medium property already compiles to getMedium(TextView) on the JVM, so this function needs a
 * different JVM name to avoid a signature clash.
 */
@JvmName("mediumTypeface")
fun TextView.getMedium(): Typeface = medium

val TextView.bold: Typeface
    get() = Typeface.createFromAsset(
        context.assets,
        "fonts/Roboto-Bold.ttf"
    )


/**
 * At API 21 and below, the background is first replaced by background_bottom. Above that, the
 * existing background must be non-null. The tint is applied both as a MULTIPLY colour filter and
 * through DrawableCompat.
 */
fun Context.setBackgroundTint(view: View, tint: Int) {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
        view.background = ContextCompat.getDrawable(this, R.drawable.background_bottom)
    view.background.setColorFilter(PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY))
    DrawableCompat.setTint(view.background, tint)
}

fun Context.setBackgroundTintWithCorners(view: View, tint: Int) {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
        view.background = ContextCompat.getDrawable(this, R.drawable.background_card)
        // On the replaced background, padding is set to 24 and 4 passed through getPx for the
        // horizontal and vertical sides.
        view.setPadding(getPx(24), getPx(4), getPx(24), getPx(4))
    }
    view.background.setColorFilter(PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY))
    DrawableCompat.setTint(view.background, tint)
}

fun Context.setBackgroundTintWithCornersSate(view: View, tint: Int) {
    // The check is strictly below LOLLIPOP, unlike the two helpers above. Both drawables come from
    // background_card, which must be a LayerDrawable whose content layer is a GradientDrawable.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        val d = ContextCompat.getDrawable(this, R.drawable.background_card)
        // mutate() gives this drawable its own state, so setColor does not recolour other users of
        // the same resource.
        val selector = d?.mutate() as LayerDrawable
        val layer = selector.findDrawableByLayerId(com.google.android.material.R.id.content) as GradientDrawable
        layer.setColor(tint)

        val sd = ContextCompat.getDrawable(this, R.drawable.background_card)?.mutate() as LayerDrawable
        val layerSelect = sd.findDrawableByLayerId(com.google.android.material.R.id.content) as GradientDrawable
        layerSelect.setColor(darknessColor(tint))

        val stateList = StateListDrawable()
        // StateListDrawable uses the first matching state, so pressed must come before WILD_CARD,
        // which matches everything.
        stateList.addState(intArrayOf(android.R.attr.state_pressed), sd)
        stateList.addState(StateSet.WILD_CARD, selector)
        view.background = stateList
        view.setPadding(getPx(24), getPx(4), getPx(24), getPx(4))
    } else {
        DrawableCompat.setTint(view.background, tint)
    }
}

/**
 * Lowers HSL lightness by 0.07 and clamps it at 0. Example: 0.50 becomes 0.43, and 0.05 becomes 0.
 */
fun darknessColor(color: Int): Int {
    var hsl = FloatArray(3)
    ColorUtils.colorToHSL(color, hsl)
    if (hsl[2] - 0.07f >= 0) {
        hsl[2] -= 0.07f
    } else hsl[2] = 0f
    return ColorUtils.HSLToColor(hsl)
}


fun RecyclerView.ViewHolder.getString(resId: Int): String {
    return itemView.context.getString(resId)
}

fun getDeviceInfo(): String {
    // URL-encodes brand and model as UTF-8, so the space becomes "+" and the result can go into a
    // query string.
    return URLEncoder.encode(Build.BRAND + " " + Build.MODEL, "UTF-8")
}

/**
 * Reads Settings.Secure.ANDROID_ID through the application context held by AppStart.
 */
fun getDeviceID() = Settings.Secure.getString(
    AppStart.applicationContext().contentResolver, Settings.Secure.ANDROID_ID
)

/**
 * Maps 0..59 to two-digit strings for getTimerM. Keys outside that range return null, which
 * getTimerM turns into "".
 */
val digestMap = ConcurrentHashMap(mapOf(
    0 to "00",
    1 to "01",
    2 to "02",
    3 to "03",
    4 to "04",
    5 to "05",
    6 to "06",
    7 to "07",
    8 to "08",
    9 to "09",
    10 to "10",
    11 to "11",
    12 to "12",
    13 to "13",
    14 to "14",
    15 to "15",
    16 to "16",
    17 to "17",
    18 to "18",
    19 to "19",
    20 to "20",
    21 to "21",
    22 to "22",
    23 to "23",
    24 to "24",
    25 to "25",
    26 to "26",
    27 to "27",
    28 to "28",
    29 to "29",
    30 to "30",
    31 to "31",
    32 to "32",
    33 to "33",
    34 to "34",
    35 to "35",
    36 to "36",
    37 to "37",
    38 to "38",
    39 to "39",
    40 to "40",
    41 to "41",
    42 to "42",
    43 to "43",
    44 to "44",
    45 to "45",
    46 to "46",
    47 to "47",
    48 to "48",
    49 to "49",
    50 to "50",
    51 to "51",
    52 to "52",
    53 to "53",
    54 to "54",
    55 to "55",
    56 to "56",
    57 to "57",
    58 to "58",
    59 to "59"
))


const val TIME_MASK = "%02d"
/**
 * These are seconds per day, hour and minute. Because SECONDS_RATIO is 1, the last step of the
 * timer split always leaves a remainder of 0.
 */
const val DAY_RATIO: Int = 86400
const val HOURS_RATIO: Int = 3600
const val MINUTES_RATIO: Int = 60
const val SECONDS_RATIO: Int = 1
