package com.galsavik.nbiotcommons.devices.entity;

/**
 * The type Devices pojo.
 */
public class DevicesPojo {
    /**
     * Holds the device lists grouped by state. Each array is stored and returned as the same
     * reference, never copied, so edits made through a getter change this object. Any list may be
     * null when it was never set.
     */
    private SharedDevices[] sharedDevices;

    private LostDevices[] lostDevices;

    private ReadytoInstallDevices[] readytoInstallDevices;

    /**
     * Unlike the other lists, devices holds plain strings rather than entity objects.
     */
    private String[] devices;

    private InstalledDevices[] installedDevices;

    /**
     * Gets shared devices.
     *
     * @return the shared devices
     */
    public SharedDevices[] getSharedDevices() {
        return sharedDevices;
    }

    /**
     * Sets shared devices.
     *
     * @param sharedDevices the shared devices
     */
    public void setSharedDevices(SharedDevices[] sharedDevices) {
        this.sharedDevices = sharedDevices;
    }

    /**
     * Gets lost devices.
     *
     * @return the lost devices
     */
    public LostDevices[] getLostDevices() {
        return lostDevices;
    }

    /**
     * Sets lost devices.
     *
     * @param lostDevices the lost devices
     */
    public void setLostDevices(LostDevices[] lostDevices) {
        this.lostDevices = lostDevices;
    }

    /**
     * Gets readyto install devices.
     *
     * @return the readyto install devices
     */
    public ReadytoInstallDevices[] getReadytoInstallDevices() {
        return readytoInstallDevices;
    }

    /**
     * Sets readyto install devices.
     *
     * @param readytoInstallDevices the readyto install devices
     */
    public void setReadytoInstallDevices(ReadytoInstallDevices[] readytoInstallDevices) {
        this.readytoInstallDevices = readytoInstallDevices;
    }

    /**
     * Get devices string [ ].
     *
     * @return the string [ ]
     */
    public String[] getDevices() {
        return devices;
    }

    /**
     * Sets devices.
     *
     * @param devices the devices
     */
    public void setDevices(String[] devices) {
        this.devices = devices;
    }

    /**
     * Gets installed devices.
     *
     * @return the installed devices
     */
    public InstalledDevices[] getInstalledDevices() {
        return installedDevices;
    }

    /**
     * Sets installed devices.
     *
     * @param installedDevices the installed devices
     */
    public void setInstalledDevices(InstalledDevices[] installedDevices) {
        this.installedDevices = installedDevices;
    }

    @Override
    public String toString() {
        // Arrays concatenate as their type and identity hash, not their elements, and a null field
        // prints as "null".
        return "ClassPojo [sharedDevices = " + sharedDevices + ", lostDevices = " + lostDevices + ", readytoInstallDevices = " + readytoInstallDevices + ", devices = " + devices + ", installedDevices = " + installedDevices + "]";
    }
}
