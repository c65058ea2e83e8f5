/*
 * Document payload holding a content string and an integer error code, both required.
 */
package gdz.domashka.reshebnik.data.models

class DocumentResponse(
    val content:String,
    val error:Int
)
