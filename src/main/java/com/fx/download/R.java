package com.fx.download;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int icon = 2131165353;
    }

    public static final class string {
        private string() {}

        public static final int channelName = 2131755071;
        public static final int content_title = 2131755122;
        public static final int content_title_fail = 2131755123;
        public static final int content_title_succeed = 2131755124;
        public static final int download_service_notification_alert_message = 2131755127;
        public static final int download_service_notification_alert_no = 2131755128;
        public static final int download_service_notification_alert_ok = 2131755129;
        public static final int download_service_notification_alert_title = 2131755130;
        public static final int long_time_tip = 2131755156;
        public static final int minute = 2131755178;
        public static final int rest_time = 2131755324;
        public static final int second = 2131755329;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 2131951618;
    }
}
