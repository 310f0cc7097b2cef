package com.brimetia.aloapp.api.common.service;

import android.content.Context;

import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.ui.base.BaseView;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the services behind the chat screens: the graph fills their fields, and each one may be
 * given the view it serves.
 */
public abstract class BaseService {

    @Inject
    protected Context context;

    protected BaseView baseView;

    public BaseService() {
        Injector.inject(this);
    }

    public void setBaseView(BaseView baseView) {
        this.baseView = baseView;
    }

    /**
     * Outcome of a call that returns no rows.
     */
    public interface ServiceCallback {
        void success();

        void failer();
    }

    /**
     * Outcome of loading a list: loading before the request, success with the whole list held,
     * nomore once the last page is in, failer when the request fails.
     */
    public interface ServiceListResultCallback<T> {
        void success(List<T> list);

        void failer();

        void nomore();

        void loading();
    }

    /**
     * Hands a reply to onData when the server answered with success, else to onError with the
     * reply (null when the request itself failed).
     */
    public static abstract class ResultCallback<E> implements Callback<Result<E>> {

        public abstract void onData(E data);

        public abstract void onError(Result<E> result);

        @Override
        public void onResponse(Call<Result<E>> call, Response<Result<E>> response) {
            Result<E> result = response.body();
            if (result != null && result.isOk()) {
                onData(result.data);
            } else {
                onError(result);
            }
        }

        @Override
        public void onFailure(Call<Result<E>> call, Throwable t) {
            onError(null);
        }
    }

    /**
     * A ResultCallback that reports to a ServiceCallback, after onSuccess has run.
     */
    public static class SimpleCallback<E> extends ResultCallback<E> {
        private final ServiceCallback callback;

        public SimpleCallback(ServiceCallback callback) {
            this.callback = callback;
        }

        protected void onSuccess(E data) {
        }

        @Override
        public void onData(E data) {
            onSuccess(data);
            if (callback != null) {
                callback.success();
            }
        }

        @Override
        public void onError(Result<E> result) {
            if (callback != null) {
                callback.failer();
            }
        }
    }
}
