/* Stand-in for VersionCheckLib's (com.allenliu:versionchecklib, not served here) core.VersionParams: what a version
   check asks (request URL, after a pause) and where the APK goes; handed to the service and dialog in their intents. */
package com.allenliu.versionchecklib.core;

import java.io.Serializable;

public class VersionParams implements Serializable {
    private static final long serialVersionUID = 1L;
    static final String EXTRA = "versionParams";

    String requestUrl;
    Class<? extends AVersionService> service;
    long pauseRequestTime;
    String downloadAPKPath;

    public static class Builder {
        private final VersionParams params = new VersionParams();

        public Builder setRequestUrl(String requestUrl) {
            params.requestUrl = requestUrl;
            return this;
        }

        public Builder setService(Class<? extends AVersionService> service) {
            params.service = service;
            return this;
        }

        public Builder setPauseRequestTime(long pauseRequestTime) {
            params.pauseRequestTime = pauseRequestTime;
            return this;
        }

        public Builder setDownloadAPKPath(String downloadAPKPath) {
            params.downloadAPKPath = downloadAPKPath;
            return this;
        }

        public VersionParams build() {
            return params;
        }
    }
}
