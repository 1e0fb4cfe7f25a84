package com.minevex.multiimagepicker;

/**
 * How large a picture is sent: PhotoUpload.getUploadImage decodes it with getMaxDimension() as
 * decodeImage's MAX_DIM.
 */
public enum UploadQuality {
    LOW(640f), MEDIUM(1024f), HIGH(1600f);

    private final float maxDimension;

    UploadQuality(float maxDimension) {
        this.maxDimension = maxDimension;
    }

    public float getMaxDimension() {
        return maxDimension;
    }
}
