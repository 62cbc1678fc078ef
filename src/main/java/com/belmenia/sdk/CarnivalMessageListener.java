package com.belmenia.sdk;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Carnival keeps only this subclass's Class, passed to setMessageReceivedListener, rather than an
 * instance.
 */
public abstract class CarnivalMessageListener {

    /**
     * Callback for a received Carnival message
     *
     * @param context    the context that is calling this callback
     * @param parameters the message data
     * @param message    the message object, or null if a message is not able to be constructed
     * @return boolean result of the handling
     */
    public abstract boolean onMessageReceived(@NonNull Context context, @NonNull Bundle parameters, @Nullable Message message);
}
