package com.galsavik.nbiotcommons.devices.fragments;

/**
 * The interface Fragment my devices interface.
 */
public interface FragmentMyDevicesInterface {
    /**
     * On change title.
     *
     * @param newTitle the new title
     */
    void onChangeTitle(String newTitle);

    /**
     * On click installed.
     *
     * @param mDeviceId      the m device id
     * @param isTrustedSized the is trusted sized
     */
    void onClickInstalled(String mDeviceId, String isTrustedSized);

    /**
     * On click lost.
     *
     * @param mDeviceId the m device id
     */
    void onClickLost(String mDeviceId);

    /**
     * On click shared.
     *
     * @param mDeviceId the m device id
     */
    void onClickShared(String mDeviceId);

    /**
     * On click ready to install.
     *
     * @param mDeviceId the m device id
     */
    void onClickReadyToInstall(String mDeviceId);
}
