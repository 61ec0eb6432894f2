package com.fw.basemodules.ad.model;

/** Why an ad of a placement could not be loaded. */
public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
