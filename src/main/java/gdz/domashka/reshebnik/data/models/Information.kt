/*
 * Two text fields default to empty strings; only favorite is mutable, and it starts false.
 */
package gdz.domashka.reshebnik.data.models

data class Information(
    val whitePaper: String? = "",
    val description: String? = "",
    var favorite: Boolean = false
)
