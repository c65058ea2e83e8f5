package gdz.domashka.reshebnik.common.viewUtils

import android.content.res.Resources

/**
 * Converts dp to px with the screen density.
 */
fun getPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

@JvmName("toPx")
fun Int.getPx(): Int = getPx(this)
