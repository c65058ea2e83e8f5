/*
 * A user's id, email, token and favorite ids; all are nullable, with empty or zero defaults.
 */
package gdz.domashka.reshebnik.data.models

data class UserParams(
    val id: Int? = 0,
    val email: String? = "",
    val token: String? = "",
    val favorites: List<Int>? = emptyList()
)
