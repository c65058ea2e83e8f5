/*
 * Fetches one page of events for the fixed key "keys" through an asynchronous network call and
 * reports the result to the presenter. The two callback paths map to onLoadSuccess and
 * onLoadError.
 */
package gdz.domashka.reshebnik.ui.planets

import gdz.domashka.reshebnik.common.api.RestApi
import gdz.domashka.reshebnik.data.models.EventsResponse
import gdz.domashka.reshebnik.eventlist.iteractor.EventListContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlanetsInteractor {
        fun getPlanets(onLoadPlanets: EventListContract.Presenter, page: Int) {
        // enqueue returns at once; one of the callback methods runs later, once the call finishes.
        RestApi.getEventsByKey("keys", page).enqueue(object : Callback<EventsResponse> {
                override fun onResponse(
                    call: Call<EventsResponse>,
                    response: Response<EventsResponse>
                ) {
                    // onResponse also fires for HTTP error statuses, where body() is null, so both
                    // values reach the presenter as null.
                    onLoadPlanets.onLoadSuccess(
                        response.body()?.items,
                        response.body()?.page
                    )
                }

                override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
                    // Reached when the request could not complete or its body could not be read.
                    onLoadPlanets.onLoadError()
                }
            }
            )
    }
}
