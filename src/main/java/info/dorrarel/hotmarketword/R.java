package info.dorrarel.hotmarketword;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int purple_200 = 2131034302;
        public static final int purple_500 = 2131034303;
        public static final int purple_700 = 2131034304;
        public static final int teal_200 = 2131034318;
        public static final int teal_700 = 2131034319;
        public static final int white = 2131034324;

        private color() {
        }
    }

    public static final class id {
        public static final int adView = 2131230790;
        public static final int web = 2131231182;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_foreground = 2131492865;
        public static final int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689500;
        public static final int default_web_client_id = 2131689510;
        public static final int exit = 2131689512;
        public static final int gcm_defaultSenderId = 2131689516;
        public static final int google_api_key = 2131689517;
        public static final int google_app_id = 2131689518;
        public static final int google_crash_reporting_api_key = 2131689519;
        public static final int google_storage_bucket = 2131689520;
        public static final int project_id = 2131689584;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Hotmarketword = 2131755425;

        private style() {
        }
    }
}
