/*
 * Holds one in-app notification as six string fields with no setters or constructor, so each
 * getter returns whatever was written into its field by reflection, or null.
 */
package com.belnotra.androidhurricanesapp.model.response;

/**
 * An in-app notification. The active flag is the string "true" or "false".
 */
public class Notification {
    private String id;
    private String active;
    private String banner;
    private String text;
    private String timesince;
    private String image;

    public String getId() {
        return id;
    }

    public String getActive() {
        return active;
    }

    public String getBanner() {
        return banner;
    }

    public String getText() {
        return text;
    }

    public String getTimesince() {
        return timesince;
    }

    public String getImage() {
        return image;
    }
}
