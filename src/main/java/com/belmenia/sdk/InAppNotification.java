/*
 * Builds the banner view once, when build is called, from the Builder's values, but attaches it to
 * the screen only when show is called. The image is fetched on its own thread and set later
 * through the view's queue, so the banner can appear before its image does. A tap first detaches
 * the view and then passes the click on to the Builder's listener.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A banner shown over the top of an activity's content: the message's image (if any), title and
 * text. A tap removes it and calls the click listener.
 */
public class InAppNotification {

    /**
     * Called right after the banner has been added to the activity's content view.
     */
    public interface OnShowListener {
        void onShow(InAppNotification notification);
    }

    private final Activity activity;
    private final LinearLayout view;
    private final OnShowListener onShowListener;

    /**
     * The Builder's values are read once, here, except the click listener: the tap handler reads
     * it from the Builder at tap time, so setting it after build still takes effect.
     */
    private InAppNotification(final Builder builder) {
        this.activity = builder.activity;
        this.onShowListener = builder.onShowListener;

        view = new LinearLayout(activity);
        view.setBackgroundColor(Color.rgb(0x20, 0x2a, 0x44));
        // Padding is 12 density-independent pixels. At density 2.0 that is 24 px, and the image
        // below is padding * 4 = 96 px square.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // With a null or empty image URL no ImageView is added, so the text column starts right at
        // the banner's left padding.
        if (!TextUtils.isEmpty(builder.imageUrl)) {
            ImageView image = new ImageView(activity);
            view.addView(image, new LinearLayout.LayoutParams(padding * 4, padding * 4));
            loadImage(image, builder.imageUrl);
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        // Left padding keeps the texts apart from the image.
        texts.setPadding(padding, 0, 0, 0);
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(builder.title);
        texts.addView(title);
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setText(builder.text);
        texts.addView(text);
        view.addView(texts);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is removed before the listener runs, so it is already gone even if
                // the listener starts another screen.
                dismiss();
                if (builder.onClickListener != null) {
                    builder.onClickListener.onClick(v);
                }
            }
        });
    }

    public void show() {
        // Added at the top of the activity's content FrameLayout, over its own views. A view can
        // have only one parent, so calling show again without a tap in between makes addView throw
        // IllegalStateException.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The show listener hears of the banner only after it is attached.
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    private void dismiss() {
        // The parent check makes dismiss do nothing on a view that is not attached.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * Downloads the image off the main thread and sets it when it arrives; a failure leaves it empty.
     */
    private static void loadImage(final ImageView image, final String imageUrl) {
        // Each image gets a new thread because Android throws NetworkOnMainThreadException for
        // network reads on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Views may only be changed on their own thread, so the bitmap is handed back
                    // through the ImageView's queue.
                    image.post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // Only IOException is caught here, and the banner keeps showing with an empty
                    // image.
                    Carnival.getLogger().e(Global.LOG_TAG, "Unable to load in-app notification image: " + e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Only the activity is required; every other value may be left unset.
     */
    public static class Builder {
        private final Activity activity;
        private String title;
        private String text;
        private String imageUrl;
        private OnShowListener onShowListener;
        private View.OnClickListener onClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setOnShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public InAppNotification build() {
            return new InAppNotification(this);
        }
    }
}
