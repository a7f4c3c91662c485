package com.galsavik.nbiotcommons.devices.entity;

/**
 * The type Lost devices.
 */
public class LostDevices {
}
