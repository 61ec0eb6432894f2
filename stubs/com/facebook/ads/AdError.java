// Stand-in for Facebook Audience Network 4.x (com.facebook.ads.AdError).
package com.facebook.ads;

/**
 * Has no error code or message, unlike Audience Network's AdError.
 */
public class AdError {
}
