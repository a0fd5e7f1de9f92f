// Stand-in for the MobTech SDK core (not served by any registry): nothing to set up, the SMS
// stand-in in cn.smssdk works locally.
package com.mob;

import android.content.Context;

public final class MobSDK {

    private MobSDK() {
    }

    public static void init(Context context) {
    }
}
