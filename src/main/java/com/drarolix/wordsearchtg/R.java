package com.drarolix.wordsearchtg;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int adfallbackp=0x7f020000;
        public static final int ic_stat_notify=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int icon_daily_nook=0x7f020003;
        public static final int icon_nook=0x7f020004;
        public static final int playphone_notification_icon=0x7f020005;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int app_name_deluxe=0x7f030001;
        public static final int app_name_he=0x7f030002;
        public static final int app_name_he_deluxe=0x7f030003;
        public static final int app_name_tg=0x7f030004;
        public static final int app_name_tg_deluxe=0x7f030005;
        public static final int flurry_key=0x7f030006;
        public static final int flurry_key_freemium=0x7f030007;
        public static final int flurry_key_he=0x7f030008;
        public static final int flurry_key_he_deluxe=0x7f030009;
        public static final int flurry_key_tg=0x7f03000a;
        public static final int flurry_key_tg_deluxe=0x7f03000b;
    }
}
