/*
 * Shared values for the app: media and story tags, activity request codes, notification channel
 * and notification IDs, a service ID, shared-preference keys and web addresses. It also has helper
 * methods that read web-view page titles from string resources through a Context.
 */
package br.com.jalvonex.itallianhairtech.config;

import android.content.Context;

import br.com.jalvonex.itallianhairtech.R;

public class Constants {

    /**
     * The media tag for banners
     */
    public static final String MEDIA_TAG_BANNER = "banner";
    /**
     * Further media tags, in the same family as MEDIA_TAG_BANNER.
     */
    public static final String MEDIA_TAG_COLOR_CHART = "colors";
    public static final String MEDIA_TAG_PRODUCT_CATEGORIES = "product_categories";
    public static final String MEDIA_TAG_VIDEOS = "videos";
    /**
     * The story tag for the contact page
     */
    public static final String STORY_TAG_CONTACT = "contact";
    /**
     * The story tag for the terms of use page
     */
    public static final String STORY_TAG_TERMS_OF_USE = "terms_of_use";

    /**
     * RequestCode to sign up
     */
    public static final int REQUEST_CODE_SIGN_UP = 1;

    /**
     * RequestCode to log in
     */
    public static final int REQUEST_CODE_LOGIN = 0;

    /**
     * ItallianHairtechApplication registers its channels under these IDs. Notifications are shown
     * in a channel only when they are posted with the matching ID.
     */
    public static final String NOTIFICATION_CHANNEL_ID_COMMON = "ItallianHairtechApplication.NOTIFICATION_CHANNEL_ID_COMMON";
    public static final String NOTIFICATION_CHANNEL_ID_DOWNLOAD_IMAGES = "ItallianHairtechApplication.NOTIFICATION_CHANNEL_ID_DOWNLOAD_IMAGES";

    /**
     * Posting a notification again with the same ID replaces the one already shown, so each kind
     * of notification keeps a single entry.
     */
    public static final int NOTIFICATION_ID_COMMON = 1;
    public static final int NOTIFICATION_ID_DOWNLOAD_IMAGES = 2;

    public static final int SERVICE_ID_IMAGES_CACHE = 1001;

    /**
     * Shared-preference keys, prefixed with the application class name so they stay apart from
     * other keys in the same file.
     */
    public static final String SHARED_PREFERENCES_KEY_KEEP_MEDIAS = "ItallianHairtechApplication.SHARED_PREFERENCES_KEY_KEEP_MEDIAS";
    public static final String SHARED_PREFERENCES_KEY_KEEP_MEDIAS_FINISHED = "ItallianHairtechApplication.SHARED_PREFERENCES_KEY_KEEP_MEDIAS_FINISHED";

    public static final String URL_SALES_TIPS = "http://www.cosmetics.example/dicas-de-vendas/";
    public static final String URL_SELLING_CAMPAIGN = "http://www.cosmetics.example/campanhas-vendas/";
    public static final String URL_TIPS_AND_TENDENCIES = "http://cosmetics.example/blog-app/";
    /**
     * URL_NEWS holds the same address as URL_TIPS_AND_TENDENCIES.
     */
    public static final String URL_NEWS = "http://cosmetics.example/blog-app/";

    /**
     * The titles are string resources, so each helper needs a Context to resolve them in the
     * current locale.
     */
    public static String getNewsTitle(Context context) {
        return context.getString(R.string.title_activity_web_view_news);
    }

    public static String getSalesTipsTitle(Context context) {
        return context.getString(R.string.title_activity_web_view_sales_tips);
    }

    public static String getCoursesAndEventsTitle(Context context) {
        return context.getString(R.string.title_activity_web_view_courses_and_events);
    }

    public static String getTipsAndTendenciesTitle(Context context) {
        return context.getString(R.string.title_activity_web_view_tips_and_tendencies);
    }

    public static String getFindAResellerTitle(Context context) {
        return context.getString(R.string.title_activity_web_view_find_a_reseller);
    }

    public static String getSellingCampaignTitle(Context context) {
        return context.getString(R.string.title_activity_web_view_selling_campaign);
    }
}
