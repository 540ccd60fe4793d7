package com.quasavio.ee.us_token;

public final class R  {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_us_token_grey_24 = 2131231648;
        public static final int ic_us_token_legal_24 = 2131231649;
        public static final int ic_us_token_news_24 = 2131231651;
        public static final int ic_us_token_community_16 = 2131231644;
        public static final int ic_us_token_token_registry_24 = 2131231652;
        public static final int ic_us_token_events_24 = 2131231645;
        public static final int img_ustoken_transfer_req = 2131231696;
        public static final int img_ustoken_amount = 2131231692;
        public static final int img_us_token = 2131231691;
        public static final int ic_us_token_faq_24 = 2131231646;
        public static final int ic_us_token_feedback_24 = 2131231647;
        public static final int ic_buy_32 = 2131231032;
        public static final int img_token_onboarding_2 = 2131231689;
        public static final int ic_marketplace_24 = 2131231540;
        public static final int ic_refresh_24 = 2131231615;
        public static final int img_vertical_bar = 2131231697;
        public static final int img_token_onboarding_1 = 2131231688;
        public static final int img_marketplace_onboarding_step_2 = 2131231679;
        public static final int ic_token_icon_24 = 2131231639;
        public static final int ic_message_24 = 2131231543;
        public static final int img_ustoken_transfer_error = 2131231695;
        public static final int ic_chevron_down_32 = 2131231444;
        public static final int img_marketplace_onboarding_step_1 = 2131231678;
        public static final int ic_number_2_32 = 2131231556;
        public static final int ic_sell_32 = 2131231621;
        public static final int ic_number_1_32 = 2131231555;
        public static final int ic_chevron_left_48 = 2131231447;
        public static final int img_ustoken_koos = 2131231693;
        public static final int ic_number_3_32 = 2131231557;
        public static final int ic_alert_32 = 2131231015;
        public static final int img_ustoken_transfer_done = 2131231694;
    }

}
