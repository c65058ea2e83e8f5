/*
 * A news entry built by either of two constructors; both assign every field, so the lateinit state
 * is always set after construction.
 */
package gdz.domashka.reshebnik.data.models

open class NewsItem {
    open val id: Int
    open val link: String
    open val name: String
    open val picture: String
    open val datetime: Int
    var isNew: Boolean
    open lateinit var state: String

    /**
     * Argument names map onto differently named fields, for example articleLink to link and title
     * to name.
     */
    constructor(
        id: Int = -1, articleLink: String = "", title: String = "", image: String = "",
        publicationTime: Int = 0, isNew: Boolean = false, state: String = "default"
    ) {
        this.id = id
        this.link = articleLink
        this.name = title
        this.picture = image
        this.datetime = publicationTime
        this.isNew = isNew
        this.state = state
    }

    // recordId and type are accepted but not stored
    constructor(
        recordId: Int = -1, articleId: Int = -1, articleLink: String = "", title: String = "", image: String = "",
        publicationTime: Int = 0, type: String = ""
    ) {
        // The stored id comes from articleId, not from recordId.
        this.id = articleId
        this.link = articleLink
        this.name = title
        this.picture = image
        this.datetime = publicationTime
        // This form always starts as not new, with state "default".
        isNew = false
        state = "default"
    }
}
