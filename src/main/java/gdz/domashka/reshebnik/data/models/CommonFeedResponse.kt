/*
 * Paged list of CommonNewsItem entries that passes its items and paging counts up to ListResponse,
 * with every count defaulting to 0.
 */
package gdz.domashka.reshebnik.data.models

class CommonFeedResponse (
    override val items: List<CommonNewsItem>,

    override val pages: Int = 0,
    override val page: Int = 0,
    override val size: Int = 0,

    ):ListResponse<CommonNewsItem>(
    items=items,
    page=page,
    pages=pages,
    size=size
)
