package cc.prilenia;

/**
 * The app's ids class: AdResId.bindIds reads each of its fields by name from Id.
 */
public final class ViewIds {
    public static final class Id {
        public static final int appinstall_media = R.id.appinstall_media;
        public static final int appinstall_app_icon = R.id.appinstall_app_icon;
        public static final int appinstall_headline = R.id.appinstall_headline;
        public static final int appinstall_body = R.id.appinstall_body;
        public static final int appinstall_call_to_action = R.id.appinstall_call_to_action;
        public static final int appinstall_stars = R.id.appinstall_stars;
        public static final int appinstall_price = R.id.appinstall_price;
        public static final int appinstall_store = R.id.appinstall_store;
        public static final int ad_choices_container = R.id.ad_choices_container;
        public static final int appinstall_image = R.id.appinstall_image;
        public static final int native_ad_panel_admob = R.id.native_ad_panel_admob;
        public static final int native_ad_icon = R.id.native_ad_icon;
        public static final int native_ad_title = R.id.native_ad_title;
        public static final int native_ad_body = R.id.native_ad_body;
        public static final int native_ad_call_to_action = R.id.native_ad_call_to_action;
        public static final int native_ad_panel_facebook = R.id.native_ad_panel_facebook;
        public static final int native_ad_cover = R.id.native_ad_cover;
        public static final int native_ad_social_context = R.id.native_ad_social_context;
        public static final int native_ad_panel_admob_ne = R.id.native_ad_panel_admob_ne;
    }
}
