// Stand-in for the photo picker's helpers (the picker library is not served to this build).
package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

public class PhotoCommonUtils {

    /** Opens the screen cls from activity; its result comes back with requestCode. */
    public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }
}
