/*
 * Defines the closed set of row kinds a delegating list adapter can show, each carrying its own
 * display text and click callbacks.
 */
package gdz.domashka.reshebnik.eventDetails.informationAdapter

import android.content.Context
import android.view.View
import gdz.domashka.reshebnik.common.PublishingBookSchool
import gdz.domashka.reshebnik.common.SubjectBookSchool

sealed class InformationItem {

    /**
     * Text fields may be null and default to the empty string; logoLink and class_school must
     * always be given.
     */
    class HeadItem(
        @SubjectBookSchool var subjectBook: String? = "",
        var author: String? = "",
        @PublishingBookSchool var publishing: String? = "",
        var year: String? = "",
        val logoLink: String,
        var class_school: Array<String>
    ) : InformationItem()

    /**
     * followActivated is a var so the adapter can flip it in place; both click callbacks default
     * to doing nothing.
     */
    class ButtonsItem(
        var followActivated: Boolean,
        val onFollowClick: (View) -> Unit = {},
        val onShareClick: (View) -> Unit = {}
    ) : InformationItem()

    class WhitePaperButtonItem(
        val action: () -> Unit
    ) : InformationItem()

    class TitleItem(
        val title: String,
    ) : InformationItem()

    class SubTitleWithButtonItem(
        val title: String,
        val type: String,
        val infoClick: () -> Unit
    ) : InformationItem()

    class ListContent(
        val context: Context,
        val arrayContent: ArrayList<String>,
    ) : InformationItem()

    class SingleButtonItem(
        val title: String,
        val action: () -> Unit = {}
    ) : InformationItem()
}
