package gdz.domashka.reshebnik.data.db.model.user

/**
 * Holds only the favorite's id; the id is 0 when none is given.
 */
data class FavoriteBase(
    var id: Int = 0
)
