package com.fenmetix.supersdk.useragreed;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int user_agree_btn_text = 2131034413;

        private color() {
        }
    }

    public static final class drawable {
        public static final int explain_back = 2131165339;
        public static final int explain_close = 2131165340;
        public static final int explain_confirm_back = 2131165341;
        public static final int super_btn_bg = 2131165466;
        public static final int super_dialog_bg = 2131165467;
        public static final int super_line = 2131165468;
        public static final int supersdk_toast_background_white = 2131165470;
        public static final int user_agree_btn_back = 2131165477;
        public static final int user_agree_dialog_bg = 2131165478;
        public static final int user_agree_dialog_rect_bg = 2131165479;
        public static final int user_agree_logo = 2131165480;
        public static final int user_agreed_bg = 2131165481;
        public static final int user_refused_bg = 2131165482;
        public static final int useragree_title_back = 2131165483;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_user_agree = 2131230827;
        public static final int btn_user_refuse = 2131230828;
        public static final int explain_close = 2131230942;
        public static final int explain_confirm = 2131230943;
        public static final int explain_content = 2131230944;
        public static final int explain_title = 2131230945;
        public static final int iv_agree_back = 2131230988;
        public static final int super_dialog_confirm = 2131231205;
        public static final int super_dialog_content = 2131231206;
        public static final int super_dialog_title = 2131231207;
        public static final int tv_agree_title = 2131231270;
        public static final int tv_super_toast = 2131231271;
        public static final int user_agreed_full_webview = 2131231279;
        public static final int user_agreed_webview = 2131231280;
        public static final int user_guide_banner = 2131231281;
        public static final int user_guide_title = 2131231282;

        private id() {
        }
    }

    public static final class layout {
        public static final int dialog_full_user_agree = 2131427382;
        public static final int dialog_user_agree = 2131427384;
        public static final int explain_layout = 2131427385;
        public static final int supersdk_dialog = 2131427484;
        public static final int supersdk_toast = 2131427485;

        private layout() {
        }
    }

    public static final class string {
        public static final int IS_SHOW_LOGO = 2131755016;
        public static final int PRIVACY_GUIDE = 2131755029;
        public static final int PRIVACY_POLICY = 2131755030;
        public static final int USER_AGREE = 2131755038;
        public static final int app_name = 2131755066;
        public static final int instruction_confirm = 2131755154;
        public static final int supersdk_loading = 2131755381;
        public static final int supersdk_network_error = 2131755382;
        public static final int supersdk_permission_content = 2131755383;
        public static final int supersdk_permission_title = 2131755384;

        private string() {
        }
    }

    public static final class style {
        public static final int permission_dialog_style = 2131821316;
        public static final int super_dialog_style = 2131821318;

        private style() {
        }
    }
}
