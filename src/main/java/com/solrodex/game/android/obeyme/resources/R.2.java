package com.solrodex.game.android.obeyme.resources;

public final class R {
    private R() {}
    public static final class xml {
        private xml() {}
        public static final int filepaths = 0x7f0f0000;
        public static final int network_security_config = 0x7f0f0001;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0c0027;
    }
    public static final class drawable {
        private drawable() {}
        public static final int s_icon = 0x7f060090;
    }
}
