/*
 * A category name and id, defaulting to an empty string and zero.
 */
package gdz.domashka.reshebnik.data.models

data class NewsCategory(
    val name: String = "",
    val id: Int = 0
)
