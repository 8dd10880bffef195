package com.selverel.hairtracker;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int library_name = 2131820679;
    }

    public static final class xml {
        private xml() {
        }

        public static int provider_paths = 2132017156;
    }
}
