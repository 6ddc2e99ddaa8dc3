package shop.triptw.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int purple_dark = 0x7f0502f7;
        public static int purple_primary = 0x7f0502f8;
    }

    public static final class id {
        private id() {}

        public static int root = 0x7f08014a;
        public static int splashLogo = 0x7f080171;
        public static int splashMessage = 0x7f080172;
        public static int splashOverlay = 0x7f080173;
        public static int splashProgress = 0x7f080174;
        public static int webView = 0x7f0801c5;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_background = 0x7f0d0001;
        public static int ic_launcher_foreground = 0x7f0d0002;
        public static int ic_launcher_round = 0x7f0d0003;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f10001c;
        public static int splash_loading = 0x7f1000a7;
    }

    public static final class style {
        private style() {}

        public static int Theme_DiyaVape = 0x7f110227;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f130001;
    }
}
