// Stand-in for the map SDK's start-up call (no map SDK is served to this build). The app shows no
// map through it, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
