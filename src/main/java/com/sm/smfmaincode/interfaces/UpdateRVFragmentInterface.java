/*
 * One parameterless void callback, so any data it uses comes from implementer state.
 */
package com.sm.smfmaincode.interfaces;

public interface UpdateRVFragmentInterface {
    public void updateList();
}
