/*
 * Keeps the device's push-channel subscriptions with the Carnival SDK and keeps a copy of the last
 * accepted list in private shared preferences. Each public subscribe or unsubscribe method builds
 * a new channel list and passes it to setAttributeInCarnival. That method sends the list as the
 * "channels" attribute and, on success, reports to the SubscriptionListener and stores the list.
 * getCurrentSubscriptions reads the stored copy back without contacting the server.
 * subscribeToChannels makes a default subscription guarded by a first-run flag, and startEngine
 * starts the SDK only when the configured key is non-empty.
 */
package com.belnotra.androidhurricanesapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.belmenia.sdk.AttributeMap;
import com.belmenia.sdk.Carnival;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.presenter.listeners.SubscriptionListener;
import com.belnotra.androidhurricanesapp.presenter.receivers.CarnivalMessageReceiver;
import com.belnotra.androidhurricanesapp.view.HurricanesApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CarnivalPushManager {

    private static final String TAG = "CarnivalPushManager";
    /**
     * Name of the preference file for the cached channels, separate from the app's main preference
     * file used in subscribeToChannels.
     */
    private static final String SHARED_CARNIVAL_CHANNELS = "SHARED_CARNIVAL_CHANNELS";
    /**
     * Key of the string set holding the last channel list that Carnival accepted.
     */
    private static final String CARNIVAL_CHANNELS = "CARNIVAL_CHANNELS";

    /**
     * send all updates channel to carnival server and update carnival channels key in sharedpreferences
     * @param mSubscriptionListener
     * @param with_mets
     * @param mContext
     */
    public static void subscribeAllUpdates(SubscriptionListener mSubscriptionListener, boolean with_mets, Context mContext) {

        // The list is built new on each call, so the channels sent are exactly those added here
        // and a channel is dropped only by leaving it out; e.g. with_mets false sends just
        // ["AllStorms"].
        ArrayList<String> channelList = new ArrayList<>();
        if (with_mets)
            channelList.add("MetsUpdates");
        channelList.add("AllStorms");

        setAttributeInCarnival(channelList, mSubscriptionListener, mContext);


    }

    /**
     * The result arrives later in the handler; the catch below only covers exceptions thrown while
     * making the call itself.
     */
    private static void setAttributeInCarnival(ArrayList<String> channelList, SubscriptionListener mSubscriptionListener, Context mContext) {
        AttributeMap attributeMap = new AttributeMap();
        attributeMap.putStringArray("channels", channelList);
        try {
            Carnival.setAttributes(attributeMap, new Carnival.AttributesHandler() {
                @Override
                public void onSuccess() {
                    // The cached list is written only inside this check, so a call with a null
                    // listener updates the server but leaves the stored channels as they were.
                    if (mSubscriptionListener != null) {
                        mSubscriptionListener.onSubscriptionChangeStatus(true);
                        updateChannelsList(mContext, channelList);
                    }

                }

                @Override
                public void onFailure(Error error) {
                    // The stored channels stay unchanged on failure, so getCurrentSubscriptions
                    // keeps returning the last accepted list.
                    if (mSubscriptionListener != null)
                        mSubscriptionListener.onSubscriptionChangeStatus(false);
                }
            });
        } catch (Exception ex) {
            // An exception thrown at once by setAttributes is reported to the listener the same
            // way as onFailure.
            Log.v(TAG, "Failed to set attribute in carnival, SDK key may be missing, please check config");
            if (mSubscriptionListener != null)
                mSubscriptionListener.onSubscriptionChangeStatus(false);
        }
    }

    /**
     * send metUpdates and local storms channel to carnival
     * @param mSubscriptionListener
     * @param with_mets
     * @param mContext
     */
    public static void subscribeLocalUpdates(SubscriptionListener mSubscriptionListener, boolean with_mets, Context mContext) {

        // Same shape as subscribeAllUpdates, but with LocalStorms in place of AllStorms; because
        // the whole list is sent each time, AllStorms is not in it.
        ArrayList<String> channelList = new ArrayList<>();
        if (with_mets)
            channelList.add("MetsUpdates");
        channelList.add("LocalStorms");

        setAttributeInCarnival(channelList, mSubscriptionListener, mContext);
    }

    /**
     * unsubscribe from local storms channel form carnival
     * @param mSubscriptionListener
     * @param with_mets
     * @param mContext
     */
    public static void unsubscribeAllAndLocalUpdates(SubscriptionListener mSubscriptionListener, boolean with_mets, Context mContext) {

        // Sends only MetsUpdates, or an empty list when with_mets is false, so neither storm
        // channel is in the new list.
        ArrayList<String> channelList = new ArrayList<>();
        if (with_mets)
            channelList.add("MetsUpdates");

        setAttributeInCarnival(channelList, mSubscriptionListener, mContext);
    }

    /**
     * subscribe to single met channel from carnival
     * @param mSubscriptionListener
     * @param tag
     * @param mContext
     */
    public static void subscribeMetUpdate(SubscriptionListener mSubscriptionListener, String tag, Context mContext) {

        ArrayList<String> channelList = new ArrayList<>();
        channelList.add("MetsUpdates");
        // A null tag sends just ["MetsUpdates"].
        if (tag != null){
            channelList.add(tag);
        }
        setAttributeInCarnival(channelList, mSubscriptionListener, mContext);
    }


    /**
     * unsubscribe from single met channel from carnival
     * @param mSubscriptionListener
     * @param tag
     * @param mContext
     */
    public static void unsubscribeMetUpdates(SubscriptionListener mSubscriptionListener, String tag, Context mContext) {

        ArrayList<String> channelList = new ArrayList<>();
        // With a null tag an empty list is sent; otherwise the list holds only the tag, without
        // MetsUpdates.
        if (tag != null){
            channelList.add(tag);
        }
        setAttributeInCarnival(channelList, mSubscriptionListener, mContext);
    }

    /**
     * get current subscriptions from shared preferences
     * @param mSubscriptionListener
     * @param mContext
     */
    public static void getCurrentSubscriptions(SubscriptionListener mSubscriptionListener, Activity mContext) {

        // Null means nothing has been stored yet.
        ArrayList<String> channelList = getChannelsList(mContext);
        // The listener is called only for a non-empty stored list; with nothing stored, or an
        // empty set stored after a change that sent no channels, it is not called at all.
        if (mSubscriptionListener != null && channelList != null && channelList.size() > 0)
            mSubscriptionListener.onRefreshStatus(true, channelList);
    }

    /**
     * Update the carnival channels in shared preferences
     * @param context
     * @param channelList
     */
    private static void updateChannelsList(Context context, ArrayList<String> channelList) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_CARNIVAL_CHANNELS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as a set, so duplicates merge and the order is lost; when read back, channels
        // come in the set's iteration order.
        Set<String> set = new HashSet<>();
        set.addAll(channelList);
        editor.putStringSet(CARNIVAL_CHANNELS, set);
        editor.apply();
    }

    /**
     * Retrieve carnival channels from shared preferences
     * @param context
     * @return the stored channels, or null if none are stored
     */
    private static ArrayList<String> getChannelsList(Context context) {
        ArrayList<String> channelList = null;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_CARNIVAL_CHANNELS, Context.MODE_PRIVATE);
        // Gives null, not an empty list, when the key was never written.
        Set<String> set = prefs.getStringSet(CARNIVAL_CHANNELS, null);
        if (set != null)
            channelList = new ArrayList<>(set);
        return channelList;
    }

    /**
     * subscribe to AllStormUpdates and MetUpdates channels form carnival at first run of app
     * @param context
     */
    public static void subscribeToChannels(final Context context) {

        try {
            // Uses the app's main preference file, not SHARED_CARNIVAL_CHANNELS.
            final SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
            // A missing flag counts as a first run.
            boolean mFirstRunCarnival = prefs.getBoolean("FirstRunCarnival", true);
            if (mFirstRunCarnival) {
                // Without a non-empty key the default subscription is skipped and the flag stays
                // true, so a later call tries again.
                String key = HurricanesConfiguration.getInstance().getCarnivalSDKKey();
                if (key != null && !key.isEmpty()) {
                    final ArrayList<String> channelList = new ArrayList<>();
                    channelList.add("MetsUpdates");
                    channelList.add("AllStorms");
                    AttributeMap attributeMap = new AttributeMap();
                    attributeMap.putStringArray("channels", channelList);
                    Carnival.setAttributes(attributeMap, new Carnival.AttributesHandler() {
                        @Override
                        public void onSuccess() {

                            Log.d(TAG, "onSuccess: Carnival channels");
                            updateChannelsList(context, channelList);
                            SharedPreferences.Editor mEditor = prefs.edit();
                            // The flag is cleared only here, after Carnival accepts the channels;
                            // a failure leaves it true, so the next call retries.
                            mEditor.putBoolean("FirstRunCarnival", false);
                            mEditor.apply();
                        }

                        @Override
                        public void onFailure(Error error) {
                            Log.d(TAG, "onFailure: Carnival channels");
                        }
                    });

                    // These values are written right after the request is made, without waiting
                    // for its result, so each retry while FirstRunCarnival is still true writes
                    // them again, including a new FirstRunTimeStamp.
                    SharedPreferences.Editor mEditor = prefs.edit();
                    mEditor.putBoolean("FirstRun", false);
                    mEditor.putLong("FirstRunTimeStamp", System.currentTimeMillis());
                    mEditor.putLong("LaunchesUntilPrompt", 5);
                    mEditor.putLong("PrefDaysUntilPrompt", 7);
                    mEditor.putBoolean("IsFirstRequest", true);
                    mEditor.apply();
                }else {
                    Log.v(TAG, "Failed to subscribe channels, Carnival SDK key may be missing, please check config");
                }

            }
        } catch (Exception ex) {
            // Any exception here, e.g. from reading the resource, the configuration or the SDK
            // call, skips the rest of the first-run setup.
            ex.printStackTrace();
            Log.v(TAG, "Failed to subscribe channels, Carnival SDK key may be missing, please check config");
        }
    }

    /**
     * Configure and start CarnivalEngine with SDK key of carnival.
     */
    public static void startEngine(HurricanesApplication hurricanesApplication) {
        String key = HurricanesConfiguration.getInstance().getCarnivalSDKKey();
        // With a null or empty key neither the engine nor the message receiver is set up.
        if(key != null && !key.isEmpty()){
            Carnival.startEngine(hurricanesApplication, key);
            // Registers CarnivalMessageReceiver as the class the SDK uses for incoming messages,
            // only after the engine has started.
            Carnival.setMessageReceivedListener(CarnivalMessageReceiver.class);
        }
    }

    /**
     * Update the location object to carnival sever
     * @param location the user location
     */
    public static void sendLocationToCarnival(Location location){

        // A null location is ignored without any call to Carnival.
        if (location != null) {
            try {
                Carnival.updateLocation(location);

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.v(TAG, "Failed to send location to carnival, Carnival SDK key may be missing, please check config");
            }
        }
    }
}
