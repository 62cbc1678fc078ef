/*
 * Static helpers for the app: sizing an image view to a 16:9 height from the display width,
 * checking and filtering news feeds, reading the raw config resource as text, building alert
 * start-time labels, reading a stored push token and querying the picture-in-picture app-op. The
 * alert label path starts in calculateTimeToShowForAlerts, which gets its parse pattern from
 * chooseDateFormat using an SDFChooser constant and then uses isTomorrow and to12HourFormat to
 * word the result. Fields are only constants and every method is static, so nothing is shared
 * between calls.
 */
package com.belnotra.androidhurricanesapp.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Process;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.View;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.model.DataFeed;
import com.belnotra.androidhurricanesapp.model.NewsFeed;
import com.belnotra.androidhurricanesapp.model.SectionFeed;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    public  static final String DATE_FORMAT_XML = "yyyy-MM-dd'T'HH:mm:ss";
    public  static final String DATE_FORMAT_GMT = "EEE, dd MMM yyyy HH:mm:ss Z";
    /**
     * Matches a whole 24-hour time with hours 0 to 23 and an optional leading zero, such as
     * "9:05", "09:05" or "23:59", but not "24:00" or "9:5".
     */
    public static final String TIME24HOURS_PATTERN = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
    public  static final String DATE_FORMAT_DISPLAY = "M/d, h:mm aa";
    public static final String DATE_FORMAT_XML_ALERT = "yy:MM:dd:HH:mm:ss";
    public static final String ALERT_START_TIME_PREFIX = "begins ";
    /**
     * Sets the view's layout height to 0.5625 (9/16) of the display width, for example 1080 px
     * wide gives 607 after truncating 607.5; nothing happens when activity is null.
     */
    public static void setImageAspectRatio(Activity activity, View image){
        if(activity != null){
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = (int) (width * 0.5625f );
            image.getLayoutParams().height = height;

        }
    }

    /**
     * True only when the feed exists and holds at least one item; a null item list counts as
     * empty.
     */
    public static boolean checkFeed(NewsFeed feed){
        return (feed != null && feed.getItems() != null && feed.getItems().size() > 0);
    }


    /**
     * Removes every SectionFeed in place through the iterator, which avoids a
     * ConcurrentModificationException; a non-null feed must have a non-null item list.
     */
    public static void ignoreSectionFeeds(NewsFeed feed){
        if(feed != null) {

            Iterator<DataFeed> itr = feed.getItems().iterator();
            while (itr.hasNext()) {
                if(itr.next() instanceof SectionFeed){
                    itr.remove();
                }

            }

        }
    }

    /**
     * Returns the whole raw config resource decoded as UTF-8, or null when reading throws
     * IOException.
     */
    public static String loadJSONFromAsset(HurricanesApplication hurricanesApplication) {
        String json = null;
        try {

            InputStream is =hurricanesApplication.getResources().openRawResource(R.raw.config);
            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    /**
     * Method: calculateTimeToShowForAlerts()
     * Description: this method will provide the alert time.
     * if alerttime is getting parsed and it is today then only the time is shown.
     * if it is getting parsed and its checked by isTomorrow flag then it will show the time and saying "tomorrow at" in the front of time
     * any other case will show the weekday name in the front of time.
     * Returns an empty string if the time cannot be parsed.
     */
    public static String calculateTimeToShowForAlerts(String lastStartedTime, String startingTime, int widgetType, Context context) {

        // widgetType picks the parse pattern through chooseDateFormat, so the input text must
        // match that pattern or the method returns an empty string.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(chooseDateFormat(widgetType), Locale.US);
        // Parses in the device's default time zone, the same zone used by the today and tomorrow
        // checks.
        dateFormatter.setTimeZone(TimeZone.getTimeZone(TimeZone.getDefault().getID()));
        Date startTime;
        String absoluteDateString;
        String absoluteTimeString;
        String weekdayString;
        boolean today;
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.US);
        try {
            startTime = dateFormatter.parse(lastStartedTime);
            Calendar alertCalender = Calendar.getInstance();
            alertCalender.setTime(startTime);
            // The relative text ends with ", " and the time, so the substring after the first
            // comma keeps just the time, e.g. "In 2 hours, 14:30" gives "14:30".
            absoluteDateString = DateUtils.getRelativeDateTimeString(context, startTime.getTime(), DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.DAY_IN_MILLIS, 100).toString();
            // Weekday name is in English because of Locale.US, e.g. "Thursday".
            weekdayString = format.format(startTime);
            absoluteTimeString = absoluteDateString.substring(absoluteDateString.indexOf(",") + 2);
            today = DateUtils.isToday(startTime.getTime());

        } catch (ParseException e) {
            return "";
        }
        // Today shows only the time, the next day adds "tomorrow at" and any other day adds the
        // weekday, e.g. "begins Thursday at 2:30 PM"; upper-casing and the replacements turn
        // dotted markers such as "p.m." into "PM", and only the last branch has no trailing space.
        if(today) {
            return startingTime + to12HourFormat(context,absoluteTimeString).toUpperCase().replace("A.M.","AM").replace("P.M.","PM") + " ";
        } else if (isTomorrow(startTime))
            return startingTime + " tomorrow at " + to12HourFormat(context,absoluteTimeString).toUpperCase().replace("A.M.","AM").replace("P.M.","PM") + " ";
        else
            return startingTime + weekdayString + " at " + to12HourFormat(context,absoluteTimeString).toUpperCase().replace("A.M.","AM").replace("P.M.","PM") ;
    }


    /** Description : this method will check whether the input date is of tomorrow or not
     * if it is tomorrow then it will return true
     * else false
     */
    private static boolean isTomorrow(Date startTime){
        // Compares year and day of year with now plus one day; since the year is read after the
        // add, the last day of a year correctly rolls over to day 1 of the next.
        boolean isTomorrow=false;
        try {
            Calendar alertDay = Calendar.getInstance();
            alertDay.setTime(startTime);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            if(alertDay.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                    && alertDay.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)){
                isTomorrow=true;
            }

        }catch (Exception e){
        }

        return isTomorrow;
    }

    /** Description : this method converts a time given in 24 hour format (H:mm)
     * into 12 hour format with localized AM/PM markers.
     * If the time does not match the 24 hour pattern the same time is returned.
     */
    public static String to12HourFormat(Context context, String absoluteTimeString){
        String resultTime = "";
        // Input that is not a 24-hour time, such as "2:30 PM", is returned unchanged.
        if(absoluteTimeString.matches(TIME24HOURS_PATTERN)) {
            // Parses with the default locale and formats with Locale.US, e.g. "14:30" becomes
            // "2:30 PM" before the marker swap.
            SimpleDateFormat date24Format = new SimpleDateFormat("H:mm");
            Date date;
            try {
                 date = date24Format.parse(absoluteTimeString);
                 SimpleDateFormat date12Format = new SimpleDateFormat("h:mm a", Locale.US);
                 // "AM"/"PM" in the formatted text are swapped for the R.string.am and R.string.pm
                 // values.
                 resultTime = date12Format.format(date).replace("AM", context.getString(R.string.am)).replace("PM", context.getString(R.string.pm));
             } catch (ParseException e) {
                e.printStackTrace();
                return absoluteTimeString;
            }
            return resultTime;
        } else {
            return absoluteTimeString;
        }
    }

    /**
     * Values passed as widgetType to chooseDateFormat; any other number falls back to the default
     * pattern.
     */
    public interface SDFChooser{
        int DEFAULT_FORMAT=0;
        int ALERT_FORMAT=1;
        int NOTIFICATION_FORMAT=2;
    }

    public static Spanned fromHtml(@Deprecated  String htmlString ){
        // This overload needs API 24 or later.
        return Html.fromHtml(htmlString,Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Reads the push token from the preferences file named after the package; returns an empty
     * string when none is stored.
     */
    public static String getPushToken(Context applicationContext){
        SharedPreferences prefs = applicationContext.getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString("braze_push_token", "");
    }

    /**
     * Returns the AppOpsManager mode, such as MODE_ALLOWED, for picture-in-picture for this uid
     * and the application's package; API 29 and later use unsafeCheckOpNoThrow, the replacement
     * for checkOpNoThrow.
     */
    public static int getPIPModeSettings(Context context){
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Process.myUid(), HurricanesApplication.getInstance().getPackageName()) :
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                        Process.myUid(), HurricanesApplication.getInstance().getPackageName());
    }

    /**
     * Maps 2 to the GMT pattern and 1 to the alert pattern; 0 and any other value give the XML
     * pattern.
     */
    public static String chooseDateFormat(int formatType){
        String dateFormat="";
        switch (formatType){
            case SDFChooser.NOTIFICATION_FORMAT:dateFormat =DATE_FORMAT_GMT; break;
            case SDFChooser.ALERT_FORMAT:dateFormat =DATE_FORMAT_XML_ALERT; break;
            default:dateFormat =DATE_FORMAT_XML;break;
        }
        return dateFormat;
    }

}
