/*
 * Holds the payload keys, intent extras, broadcast actions, preference and log names and version
 * strings used across the SDK, plus one mutable value, the base URL, which setBaseURL replaces and
 * getBaseURL reads.
 */
package com.belmenia.sdk;

@SuppressWarnings("WeakerAccess")
class Global {
	//Keys for data passed in payload
	protected static final String BUNDLE_KEY_DEEP_LINK = "_u";
	protected static final String BUNDLE_KEY_ALERT = "alert";
	protected static final String BUNDLE_KEY_SOUND = "sound";
	protected static final String BUNDLE_KEY_BADGE = "badge";
	protected static final String BUNDLE_KEY_PAYLOAD_MID = "mid";
  protected static final String BUNDLE_KEY_CHANNEL_ID = "_channel_id";
	/**
	 * When present, this value is hashed into the Android notification ID, so messages sharing a
	 * collapse key replace each other's notification.
	 */
	protected static final String BUNDLE_KEY_PAYLOAD_COLLAPSE_KEY = "collapse_key";
	protected static final String BUNDLE_KEY_PAYLOAD_IMAGE = "image_url";
	protected static final String BUNDLE_KEY_CATEGORY = "category";
  protected static final String BUNDLE_KEY_PAYLOAD = "_st";

  //Other intent values
  @Deprecated
  public static final String EXTRA_MESSAGE_URI = "EXTRA_MESSAGE_URI";
  /**
   * Used for the notification ID only when no collapse key is present.
   */
  public static final String EXTRA_NOTIFICATION_ID = "_nid";
  public static final String CARNIVAL_IN_APP_TAPPED = "com.carnivalmobile.DISPLAY_STREAM";

	public static final String PREFS_KEY = "CorePushPrefs";
	public static final String LOG_TAG = "Carnival";
	public static final String PLATFORM = "Android";
  public static final String CARNIVAL_MESSAGE_RECEIVED = "com.belmenia.MessageIntent";

	public static final String API_VERSION = "7";

	public static final boolean DEBUG = false;

  public static final String SDK_VERSION = "5.2.1";

  private static String BASE_URL = "https://devices.carnivalmobile.com"; //Default base url

  protected static void setBaseURL(String baseUrl) {
    // The comparison ignores case and runs before the slash is stripped; any differing value stops
    // the engine. baseUrl must not be null, since endsWith is called on it.
    if (!BASE_URL.equalsIgnoreCase(baseUrl)) {
      Carnival.stopEngine();
    }

    //Strip trailing slash
    BASE_URL = (baseUrl.endsWith("/")) ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
  }

	protected static String getBaseURL() {
		return BASE_URL;
	}
}
