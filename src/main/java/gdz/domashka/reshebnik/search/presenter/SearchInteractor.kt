package gdz.domashka.reshebnik.search.presenter

import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.models.SearchResponse
import gdz.domashka.reshebnik.eventlist.iteractor.SearchContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchInteractor {

    /**
     * Подгрузка новых данных поиска и их привязка к полученному вью
     */
    fun loadDataByPage(viewState: SearchContract.View, nextPage: Int, query: String) {
        // Runs asynchronously; Retrofit calls exactly one of the two callbacks on the view passed
        // in.
        RestApi.search(nextPage, query).enqueue(object : Callback<SearchResponse> {
            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                viewState.onLoadError()
            }

            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                // A later page is added to the list, and the page the server names next becomes
                // the presenter's nextPage; page 0 replaces the list.
                if (nextPage > 0 && response.body()?.page != null) {
                    return viewState.appendData(response.body()!!.items, response.body()?.page)
                }
                // Any HTTP response, including error codes, arrives here. A missing body or items
                // list is a failed load.
                viewState.setData(response.body()?.items ?: return viewState.onLoadError())
            }
        })
    }
}
