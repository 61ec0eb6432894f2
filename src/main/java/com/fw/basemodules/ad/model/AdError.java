package com.fw.basemodules.ad.model;

/** Tells a placement's listeners that its ad could not be loaded. */
public class AdError {
}
