/*
 * A paged list of Event records; the non-null page counts default to zero and are handed to
 * ListResponse.
 */
package gdz.domashka.reshebnik.data.models

import gdz.domashka.reshebnik.data.db.Event

class SearchResponse(
    override val items: List<Event>,
    override val page: Int = 0,
    override val pages: Int = 0,
    override val size: Int = 0
) : ListResponse<Event>(items, page, pages, size)
