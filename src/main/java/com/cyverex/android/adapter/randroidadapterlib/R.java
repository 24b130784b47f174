package com.cyverex.android.adapter.randroidadapterlib;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher=2131099761;
        private drawable() {}

    }

    public static final class string {
        public static final int app_name=2131427328;
        private string() {}

    }

    public static final class style {
        public static final int RayAppBaseTheme=2131492865;
        private style() {}

    }

}
