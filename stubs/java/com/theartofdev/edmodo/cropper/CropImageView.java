// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper): CropImageView's option enums used by the builder.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    /**
     * These enums have one value each here; the real Guidelines also has ON_TOUCH and ON, and the
     * real CropShape has OVAL.
     */
    public enum Guidelines {
        OFF
    }

    public enum CropShape {
        RECTANGLE
    }
}
