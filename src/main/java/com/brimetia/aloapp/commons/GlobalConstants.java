package com.brimetia.aloapp.commons;

import quavarix.android.framework.network.BaseUrlModel;
import quavarix.android.framework.storage.LocalStoreSettings;

public class GlobalConstants {

    /**
     * The API server, from the same base-URL setting as the rest of the app, without the slash at
     * its end. Read when the class is first used.
     */
    public static class ServerUrl {
        public static final String BASE_URL = baseUrl();

        private static String baseUrl() {
            BaseUrlModel urls = LocalStoreSettings.INSTANCE.getBaseUrl().getValue();
            String api = (urls != null ? urls : new BaseUrlModel()).getUrlPrefixApi();
            return api.endsWith("/") ? api.substring(0, api.length() - 1) : api;
        }
    }
}
