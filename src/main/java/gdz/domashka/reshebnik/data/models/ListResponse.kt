/*
 * A generic paged list; its open fields let subclasses redeclare the page counts as non-null.
 */
package gdz.domashka.reshebnik.data.models

open class ListResponse<T>(
    open val items: List<T> = emptyList(),
    open val page: Int? = 0,
    open val pages: Int? = 0,
    open val size: Int? = 0
)
