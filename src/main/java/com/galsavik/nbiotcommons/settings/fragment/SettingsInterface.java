/*
 * Single callback through which an operation name string is passed to implementers.
 */
package com.galsavik.nbiotcommons.settings.fragment;

public interface SettingsInterface {
    void onRequestDoOperation(String operation);
}
