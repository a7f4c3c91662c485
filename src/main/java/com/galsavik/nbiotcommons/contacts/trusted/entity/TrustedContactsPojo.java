/*
 * Plain data holder for one record: an identifier string and an array of Trustees, exposed through
 * getters and setters that store and return the array without validation or copying.
 */
package com.galsavik.nbiotcommons.contacts.trusted.entity;

public class TrustedContactsPojo {

	private String _id;

	private Trustees[] trustees;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public Trustees[] getTrustees() {
		return trustees;
	}

	public void setTrustees(Trustees[] trustees) {
		this.trustees = trustees;
	}

	@Override
	public String toString() {
		return "ClassPojo [_id = " + _id + ", trustees = " + trustees + "]";
	}
}
