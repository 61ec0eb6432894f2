/*
 * Two-way answer that PermissionHelper gives for one permission request.
 */
package com.pd.td.permission;

/** The answer to a runtime permission request. */
public interface PermissionCallback {
    void onAllow();

    void onDeny();
}
