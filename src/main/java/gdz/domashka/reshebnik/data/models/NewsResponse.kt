/*
 * A paged news list; its page counts become non-null Ints passed up to ListResponse.
 */
package gdz.domashka.reshebnik.data.models

class NewsResponse(
    override val items: List<NewsItem>,
    override val page: Int = 0,
    override val pages: Int = 0,
    override val size: Int = 0
) : ListResponse<NewsItem>(items, page, pages, size)
