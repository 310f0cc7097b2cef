// Stand-in for the Sensors Analytics SDK's configuration (SAConfigOptions): holds the server URL only.
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
