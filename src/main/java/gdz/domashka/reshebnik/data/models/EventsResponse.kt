/*
 * Open paged list of Event rows that passes items, page, pages and size to ListResponse, with
 * every count defaulting to 0.
 */
package gdz.domashka.reshebnik.data.models

import gdz.domashka.reshebnik.data.db.Event

open class EventsResponse(
    override val items: List<Event>,

    override val page: Int =  0,
    override val pages: Int =  0 ,
    override val size: Int = 0
)
:ListResponse<Event>(
    items=items,
    page=page,
    pages=pages,
    size=size
)
