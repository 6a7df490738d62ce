package net.dorbetix.utils.moreapps.ui;

public final class R {
    public static final class layout {
        public static final int view_referral = 2131361859;
        public static final int view_referrals = 2131361860;
        public static final int notification_action = 2131361838;
        public static final int notification_action_tombstone = 2131361839;
        public static final int notification_template_custom_big = 2131361846;
        public static final int notification_template_icon_group = 2131361847;
        public static final int notification_template_part_chronometer = 2131361851;
        public static final int notification_template_part_time = 2131361852;
    }

    public static final class string {
        public static final int moreapps_install = 2131624010;
        public static final int moreapps_open = 2131624011;
        public static final int moreapps_title = 2131624012;
        public static final int status_bar_notification_info_overflow = 2131624039;
    }

    public static final class id {
        public static final int action = 2131230729;
        public static final int action_container = 2131230738;
        public static final int action_divider = 2131230740;
        public static final int action_image = 2131230741;
        public static final int action_text = 2131230747;
        public static final int actions = 2131230748;
        public static final int async = 2131230761;
        public static final int blocking = 2131230765;
        public static final int chronometer = 2131230780;
        public static final int error = 2131230819;
        public static final int forever = 2131230830;
        public static final int icon = 2131230837;
        public static final int icon_group = 2131230838;
        public static final int info = 2131230842;
        public static final int italic = 2131230844;
        public static final int line1 = 2131230850;
        public static final int line3 = 2131230851;
        public static final int loading = 2131230854;
        public static final int normal = 2131230867;
        public static final int notification_background = 2131230870;
        public static final int notification_main_column = 2131230871;
        public static final int notification_main_column_container = 2131230872;
        public static final int referral0 = 2131230890;
        public static final int referral1 = 2131230891;
        public static final int referral2 = 2131230892;
        public static final int right_icon = 2131230897;
        public static final int right_side = 2131230898;
        public static final int tag_transition_group = 2131230945;
        public static final int text = 2131230946;
        public static final int text2 = 2131230947;
        public static final int time = 2131230953;
        public static final int title = 2131230954;
    }
}
