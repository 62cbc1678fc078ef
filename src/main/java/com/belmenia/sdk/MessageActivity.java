/*
 * Lays out a title and scrolling text in code, then fills them. It fills them at once from a
 * parcelled Message in the intent, or else after fetching the message by the id extra. The
 * intentForMessage helpers build both kinds of intent, and showing a message also marks it read.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The SDK's message screen: the message's title and text. It takes the message from the intent,
 * or fetches it by id, and marks it read.
 */
public class MessageActivity extends Activity {

    private TextView titleView;
    private TextView textView;

    /**
     * Adds the parcelled message so that onCreate can show it without a fetch.
     */
    static Intent intentForMessage(Context context, @Nullable Bundle payload, Message message) {
        Intent intent = intentForMessage(context, payload, message.getMessageID());
        intent.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
        return intent;
    }

    static Intent intentForMessage(Context context, @Nullable Bundle payload, String messageId) {
        Intent intent = new Intent(context, MessageActivity.class);
        // The payload extras go in before the id, so an id key inside the payload is overwritten
        // by messageId.
        if (payload != null) {
            intent.putExtras(payload);
        }
        intent.putExtra(Carnival.EXTRA_MESSAGE_ID, messageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp of padding: at density 3.0 that is 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(this);
        titleView.setTextSize(20);
        layout.addView(titleView);
        textView = new TextView(this);
        layout.addView(textView);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);

        // The views are built above first because showMessage writes to them, including from the
        // fetch callback.
        Message message = getIntent().getParcelableExtra(Carnival.EXTRA_PARCELABLE_MESSAGE);
        if (message != null) {
            showMessage(message);
        } else {
            // Without a parcelled message the id extra is fetched; a missing id is passed on as
            // null.
            Carnival.getMessage(getIntent().getStringExtra(Carnival.EXTRA_MESSAGE_ID), new Carnival.CarnivalHandler<Message>() {
                @Override
                public void onSuccess(Message result) {
                    showMessage(result);
                }

                @Override
                public void onFailure(Error error) {
                    Carnival.getLogger().e(Global.LOG_TAG, "Unable to load the message: " + error.getMessage());
                    // A failed fetch closes the screen instead of leaving it empty.
                    finish();
                }
            });
        }
    }

    private void showMessage(Message message) {
        titleView.setText(message.getTitle());
        textView.setText(message.getText());
        // No handler is passed, so the outcome of marking the message read is not reported here.
        Carnival.setMessageRead(message, null);
    }
}
