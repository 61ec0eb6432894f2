// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.Ad). The ad service is not reachable here.
package com.facebook.ads;

public interface Ad {
}
