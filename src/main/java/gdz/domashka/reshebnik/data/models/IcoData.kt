/*
 * A plain holder of an id, name and logo; id defaults to zero.
 */
package gdz.domashka.reshebnik.data.models

class IcoData(
    val id: Int = 0,
    val name: String? = null,
    val logo: String? = null
)
