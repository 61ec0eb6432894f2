// Stand-in for AppsFlyer's conversion listener (com.appsflyer.AppsFlyerConversionListener).
// The attribution service is not available here.
package com.appsflyer;

import java.util.Map;

/**
 * Declares only this callback, whereas AppsFlyer's listener also has failure and app-open
 * attribution callbacks.
 */
public interface AppsFlyerConversionListener {
    /** The install's conversion data. */
    void onInstallConversionDataLoaded(Map<String, String> conversionData);
}
