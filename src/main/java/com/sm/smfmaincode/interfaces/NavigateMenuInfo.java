/*
 * One parameterless void callback with no result passed back to callers.
 */
package com.sm.smfmaincode.interfaces;

public interface NavigateMenuInfo {
    public void navigateMenuToInfo();
}
