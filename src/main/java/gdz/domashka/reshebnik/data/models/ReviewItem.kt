/*
 * An immutable review entry; every field is non-null, with empty or zero defaults.
 */
package gdz.domashka.reshebnik.data.models

class ReviewItem(
    val id: Int = 0,
    val link: String = "",
    val title: String = "",
    val image: String = "",
    val publicationTime: Int = 0,
    val source: String = ""
)
