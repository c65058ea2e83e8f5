/*
 * A mutable id and favorite pair; id is -1 by default.
 */
package gdz.domashka.reshebnik.data.models

class ParamsModel(
    var id: Int = -1,
    var favorite: Boolean = false
)
