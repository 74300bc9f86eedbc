/*
 * Holds the app's custom permission name strings as constants for C2D and ADM messaging.
 */
package com.solrodex.game.android.obeyme;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.solrodex.game.android.obeyme.permission.C2D_MESSAGE";
        public static final java.lang.String RECEIVE_ADM_MESSAGE = "com.solrodex.game.android.obeyme.permission.RECEIVE_ADM_MESSAGE";
    }
}
