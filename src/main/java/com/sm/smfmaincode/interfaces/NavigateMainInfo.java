/*
 * Declares one no-argument void callback; implementers supply all the behaviour.
 */
package com.sm.smfmaincode.interfaces;

public interface NavigateMainInfo {
    public void navigateMainToInfo();
}
