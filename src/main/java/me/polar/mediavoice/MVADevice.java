/*
 * Supplies the device model and OS release for tracking queries.
 */
package me.polar.mediavoice;

import android.os.Build;

class MVADevice {
    String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Manufacturer "Acme" with model "Phone X" gives "Acme Phone X", while model "Acme Phone"
        // is kept as is. The prefix test is case-sensitive.
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }

        return model;
    }


    String osVersion() {
        return Build.VERSION.RELEASE;
    }
}
