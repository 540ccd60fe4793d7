package com.quasavio.ee.trip;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {}

        public static final int googol = 0x7f080123;
        public static final int ic_token_tada = 0x7f080398;
        public static final int ic_sch_category = 0x7f080381;
        public static final int ic_autosearch_car_marker = 0x7f08012e;
        public static final int ic_point_map_center_14 = 0x7f080378;
        public static final int ic_star_24 = 0x7f08038e;
        public static final int ic_star_fill_24 = 0x7f08038f;
        public static final int ic_location_off_24 = 0x7f080328;
        public static final int ic_comment_primary_24 = 0x7f0802e9;
        public static final int ic_comment_secondary_24 = 0x7f0802ea;
        public static final int ic_avatar_placeholder = 0x7f08012f;
        public static final int ic_pencil_16 = 0x7f08034a;
        public static final int ic_add_wp_24 = 0x7f080126;
        public static final int ic_move_wp_20 = 0x7f08033b;
        public static final int ic_set_on_map_24 = 0x7f080389;
        public static final int ic_share_location_24 = 0x7f08038b;
        public static final int ic_clear_black_24 = 0x7f0802db;
        public static final int ic_message_16 = 0x7f080336;
        public static final int ic_call_16 = 0x7f080139;
        public static final int ic_minus_32 = 0x7f080338;
        public static final int ic_plus_32 = 0x7f080375;
        public static final int ic_email_download_16 = 0x7f0802f6;
        public static final int ic_handshake_30 = 0x7f080317;
        public static final int ic_heart_16 = 0x7f080319;
        public static final int ic_heart_24 = 0x7f08031a;
        public static final int ic_heart_fill_16 = 0x7f08031b;
        public static final int ic_history_16 = 0x7f08031d;
        public static final int ic_pack_12 = 0x7f080347;
        public static final int ic_paw_24 = 0x7f080348;
        public static final int ic_point_end_22 = 0x7f080377;
        public static final int ic_point_middle_22 = 0x7f080379;
        public static final int ic_point_start_22 = 0x7f08037a;
        public static final int ic_teddy_bear_24 = 0x7f080394;
        public static final int ic_tip_24 = 0x7f080396;
        public static final int ic_wheelchair_12 = 0x7f0803a7;
        public static final int img_category_car_comfort = 0x7f0803ab;
        public static final int img_category_car_economy = 0x7f0803ac;
        public static final int img_category_car_electric = 0x7f0803ad;
        public static final int img_category_car_forus_fleet = 0x7f0803ae;
        public static final int img_category_car_forus_takso = 0x7f0803af;
        public static final int img_category_car_kids = 0x7f0803b0;
        public static final int img_category_car_premium = 0x7f0803b1;
        public static final int img_category_car_standard = 0x7f0803b2;
        public static final int img_category_car_taxi = 0x7f0803b3;
        public static final int img_category_car_taxi_comfort = 0x7f0803b4;
        public static final int img_category_car_xl = 0x7f0803b5;
        public static final int img_sch_clock = 0x7f0803c2;
        public static final int img_scheduled_cancel = 0x7f0803c3;
        public static final int img_share_loc_driver = 0x7f0803c5;
    }

}
