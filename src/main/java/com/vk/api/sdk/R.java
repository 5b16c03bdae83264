package com.vk.api.sdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int progress;
        public static final int webView;

        static {
            progress = 2131231121;
            webView = 2131231290;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog;

        static {
            vk_webview_auth_dialog = 2131427503;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint;
        public static final int vk_confirm;
        public static final int vk_retry;

        static {
            vk_captcha_hint = 2131755390;
            vk_confirm = 2131755391;
            vk_retry = 2131755392;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 2131821094;

        private style() {
        }
    }
}
