/*
 * Plain fields that RemoteController fills from the config's message entry; a missing key becomes
 * "".
 */
package com.fw.basemodules.remote.controller;

/** A message that the app's server sends to the user (config "message"). */
public final class RemoteMessage {
    public String id;
    public String title;
    public String text;
    public String url;
}
