/*
 * Callback for a contact row tap, carrying its id and linked state.
 */
package com.galsavik.nbiotcommons.devices.installed;

public interface InstalledDeviceTrustedContactLinkModifyListener {

    public void onClick(String contactId, boolean isLinked);
}
