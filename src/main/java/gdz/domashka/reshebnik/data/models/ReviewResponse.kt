/*
 * Review items plus an error code that defaults to zero.
 */
package gdz.domashka.reshebnik.data.models

class ReviewResponse(
    val items: List<ReviewItem>,
    val error: Int = 0
)
