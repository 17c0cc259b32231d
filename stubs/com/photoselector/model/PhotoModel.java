// Stand-in for the photo picker's picked photo (the picker library is not served to this build).
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The image file's path on the device, for example "/sdcard/DCIM/a.jpg". */
    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
