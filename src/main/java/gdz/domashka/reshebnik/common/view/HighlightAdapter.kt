/*
 * Gives the highlight flag and color for each position; the color is white by default.
 */
package gdz.domashka.reshebnik.common.view

import android.graphics.Color

interface HighlightAdapter {

    fun needHighlight(position: Int): Boolean?

    fun getHighlightColor(position: Int): Int = Color.WHITE
}
