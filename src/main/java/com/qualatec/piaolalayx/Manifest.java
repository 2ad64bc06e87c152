/*
 * Holds the platform permission name for receiving the boot-completed broadcast.
 */
package com.qualatec.piaolalayx;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_BOOT_COMPLETED="android.permission.RECEIVE_BOOT_COMPLETED";
    }
}
