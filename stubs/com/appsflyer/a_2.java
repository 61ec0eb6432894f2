// Stand-in for AppsFlyer's conversion listener (com.appsflyer.AppsFlyerConversionListener, asked for
// under its shrunk name a_2). The attribution service is not available here.
package com.appsflyer;

import java.util.Map;

public interface a_2 {
    /** onInstallConversionDataLoaded: the install's conversion data. */
    void a(Map<String, String> conversionData);
}
