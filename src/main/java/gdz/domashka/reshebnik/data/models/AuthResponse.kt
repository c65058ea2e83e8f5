/*
 * Authentication reply with a nullable success flag, the user's parameters and an optional
 * message.
 */
package gdz.domashka.reshebnik.data.models

data class AuthResponse(
    val result: Boolean? = false,
    val user: UserParams = UserParams(),
    val message:String? = "",
)
