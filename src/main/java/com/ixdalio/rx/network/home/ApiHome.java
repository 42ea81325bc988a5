/*
 * Runs a global search for a login name and word and hands the result to a listener as two lists.
 * doGlobalSearch builds the call from the Home interface through Network.INSTANCE and enqueues it.
 * On success it passes the response's courses first and topics second, and on failure it passes
 * one string of code and message.
 */
package com.ixdalio.rx.network.home;

import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.Network.OnResponseList2Listener;
import com.ixdalio.rx.network.callback.RxCallback;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiHome {

    public static void doGlobalSearch(String loginName, String word, final OnResponseList2Listener<SearchEntity, SearchEntity> listener) {
        Network.INSTANCE
                .load(Home.class)
                .SEARCH_MODULE_CALL(loginName, word)
                .enqueue(new RxCallback<SearchModule>() {
                    @Override
                    public void onResponse(SearchModule response) {
                        listener.onSuccess(response.getCourses(), response.getTopics());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        listener.onError(code + " " + message);
                    }
                });
    }

    interface Home {
        @GET("global_search")
        Call<SearchModule> SEARCH_MODULE_CALL(@Query("login_name") String loginName,
                                              @Query("word") String word);
    }
}
