package com.solrodex.game.android.obeyme.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int s_icon = 2131231058;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int filepaths = 2132082688;
        public static final int network_security_config = 2132082691;

        private xml() {
        }
    }
}
