/*
 * Read-only trustee entry: contact name and number, an app-alert flag and an acceptance status,
 * both kept as strings, and an array of device ids.
 */
package com.galsavik.nbiotcommons.contacts.trusted.entity;

public class Trustees {

	private String contactName;

	private String contactNumber;

	private String isAppAlertEnabled;

	private String acceptanceStatus;

	private String[] deviceIds;

	public String getContactName() {
		return contactName;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public String getIsAppAlertEnabled() {
		return isAppAlertEnabled;
	}

	public String getAcceptanceStatus() {
		return acceptanceStatus;
	}

	public String[] getDeviceIds() {
		return deviceIds;
	}
}
