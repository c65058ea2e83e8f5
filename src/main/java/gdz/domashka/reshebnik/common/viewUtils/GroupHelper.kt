/*
 * Sets one visibility value on a fixed group of views at once.
 */
package gdz.domashka.reshebnik.common.viewUtils

import android.view.View

class GroupHelper(vararg val list: View) {
    var visibility: Int = View.VISIBLE
        set(value) {
            // Every view gets the new value, and the field only remembers it.
            list.forEach {
                it.visibility = value
            }
            field = value
        }
}
