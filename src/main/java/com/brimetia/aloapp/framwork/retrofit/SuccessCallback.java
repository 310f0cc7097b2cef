/*
 * Retrofit callback that hands each response body, typed as Result, to a listener. The no-argument
 * constructor installs a listener that does nothing with the result.
 */
package com.brimetia.aloapp.framwork.retrofit;

import com.brimetia.aloapp.beans.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import quavarix.android.framework.network.result.ResultData;

public class SuccessCallback<E extends ResultData> implements Callback<Result<E>> {
    private final SuccessCallbackListener<E> listener;

    public interface SuccessCallbackListener<E extends ResultData> {
        public void callback(Result<E> result);
    }

    public SuccessCallback(SuccessCallbackListener<E> listener) {
        this.listener = listener;
    }

    public SuccessCallback() {
        listener = result -> handleResult(result);
    }

    @Override
    public void onResponse(Call<Result<E>> call, Response<Result<E>> response) {
        // Retrofit's body() is null for non-2xx responses, so the listener can receive null.
        listener.callback(response.body());
    }

    private static void handleResult(Result result) {

    }

    @Override
    public void onFailure(Call<Result<E>> call, Throwable t) {

    }

}
