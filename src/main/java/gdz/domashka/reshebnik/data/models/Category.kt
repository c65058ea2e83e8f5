/*
 * A category as an optional id and name pair, with both fields defaulting to null.
 */
package gdz.domashka.reshebnik.data.models

data class Category(
    val id: Int? = null,
    val name: String? = null
)
