/*
 * Every constant's value is its own name, and decode returns its argument as given, so decoding
 * UU_PACKAGE_NAME yields the text UU_PACKAGE_NAME. Key and decoded value are therefore the same
 * string. Any package name, URL part or column name that a caller builds from these is made of the
 * key names themselves.
 */
package strings;

/**
 * Stands in for the table in which the code hides its strings from a reader; the table is missing
 * and is not recovered. Each key is its own name, and decode hands it back unchanged: this decodes
 * nothing.
 */
public class StringLookup {
    public static final String UU_PACKAGE_NAME = "UU_PACKAGE_NAME";
    public static final String CONTENT_URI_BASE = "CONTENT_URI_BASE";
    public static final String MARKET_URL_PREFIX = "MARKET_URL_PREFIX";
    public static final String OFFICIAL_SITE_URL = "OFFICIAL_SITE_URL";
    public static final String CHANNEL_URL_PREFIX = "CHANNEL_URL_PREFIX";
    public static final String GOOGLE_PLAY_PACKAGE = "GOOGLE_PLAY_PACKAGE";
    public static final String COLUMN_ID = "COLUMN_ID";
    public static final String COLUMN_PACKAGE_NAME = "COLUMN_PACKAGE_NAME";
    public static final String COLUMN_GAME_ID = "COLUMN_GAME_ID";
    public static final String COLUMN_TYPE = "COLUMN_TYPE";
    public static final String BOOSTING_TYPE_VALUE = "BOOSTING_TYPE_VALUE";
    public static final String LAUNCHED_FROM_UU_EXTRA = "LAUNCHED_FROM_UU_EXTRA";
    public static final String BOOST_URL_PREFIX = "BOOST_URL_PREFIX";
    public static final String BOOST_URL_PATH = "BOOST_URL_PATH";
    public static final String PACKAGE_PATH_SEGMENT = "PACKAGE_PATH_SEGMENT";
    public static final String GAME_PATH_SEGMENT = "GAME_PATH_SEGMENT";
    public static final String PRELOAD = "PRELOAD";

    /**
     * No lookup happens: the key comes back as it is, null included.
     */
    public static String decode(String key) {
        return key;
    }
}
