/*
 * Holds a contact's fixed name, number and thumbnail string plus a selected flag. The flag is the
 * only field with a setter, so selection can change on the same object.
 */
package com.galsavik.nbiotcommons.contacts;

public class ContactModel {
    private String name;
    private String number;
    private String thumbnail;
    private boolean selected;

    public ContactModel(String name, String number, String thumbnail, boolean selected) {
        this.name = name;
        this.number = number;
        this.thumbnail = thumbnail;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
