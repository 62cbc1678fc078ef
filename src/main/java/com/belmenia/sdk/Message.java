/*
 * Holds one stream message, read either from the server's JSON or from a Parcel, so it can travel
 * in an Intent to MessageActivity. The static unread count is shared by every caller.
 * GetMessagesRunnable sets it on the executor thread after a stream fetch, and other threads read
 * it, which is why it is volatile.
 */
package com.belmenia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A message of the device's message stream.
 */
public class Message implements Parcelable {

    /**
     * Unread messages in the stream as of the last fetch.
     */
    private static volatile int unreadMessageCount;

    private final String messageId;
    private final String title;
    private final String text;
    private final String imageUrl;
    private boolean read;

    /**
     * Missing keys give null strings and an unread message.
     */
    Message(JSONObject json) {
        messageId = json.optString("id", null);
        title = json.optString("title", null);
        text = json.optString("text", null);
        imageUrl = json.optString("image_url", null);
        read = json.optBoolean("is_read", false);
    }

    /**
     * Fields are read in the same order writeToParcel writes them, so the two methods must change
     * together.
     */
    private Message(Parcel in) {
        messageId = in.readString();
        title = in.readString();
        text = in.readString();
        imageUrl = in.readString();
        read = in.readInt() != 0;
    }

    public String getMessageID() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImageURL() {
        return imageUrl;
    }

    void setRead(boolean read) {
        this.read = read;
    }

    static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Fetches the stream and answers its unread count.
     */
    static void getUnreadMessageCount(@Nullable final Carnival.CarnivalHandler<Integer> handler) {
        // The handler gets the static count, not a count of the messages passed to this callback.
        // It is current only if the fetch refreshed it, as GetMessagesRunnable.parse does.
        Carnival.getMessages(new Carnival.MessagesHandler() {
            @Override
            public void onSuccess(ArrayList<Message> messages) {
                if (handler != null) {
                    handler.onSuccess(unreadMessageCount);
                }
            }

            @Override
            public void onFailure(Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        });
    }

    /**
     * Counts the messages whose read flag is false. Flags false, true, false give 2, and an empty
     * list sets the count to 0.
     */
    static void updateUnreadMessageCount(List<Message> messages) {
        int count = 0;
        for (Message message : messages) {
            if (!message.read) {
                count++;
            }
        }
        unreadMessageCount = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(imageUrl);
        // The boolean is written as 1 or 0 because the Parcel constructor reads it back with
        // readInt.
        dest.writeInt(read ? 1 : 0);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
