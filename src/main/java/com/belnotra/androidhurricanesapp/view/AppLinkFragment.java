/*
 * Shows a promotion for another app: a message with the app name in bold, an icon chosen from that
 * name and a button that opens its store page. newInstance packs the name and package into
 * arguments, onCreate reads them back, onAttach keeps the context, and onCreateView finds the
 * views and then fills them. Filling uses mContext, which onAttach sets before onCreateView runs.
 */
package com.belnotra.androidhurricanesapp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;

public class AppLinkFragment extends Fragment {

    private String mAppName = null, mPackageName = null;
    private LinearLayout mAppLinkBtn;
    private TextView mDataTextView;
    private ImageView mImageView;
    private Context mContext;

    public static AppLinkFragment newInstance(String appName, String packageName, String installPreview) {
        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        args.putString("appName", appName);
        args.putString("installPreview", installPreview);

        AppLinkFragment fragment = new AppLinkFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            mAppName = bundle.getString("appName");
            mPackageName = bundle.getString("packageName");
        } else {
            // Without arguments both fields become a single space instead of null, so the message
            // is still built and the button still has a package.
            mAppName = " ";
            mPackageName = " ";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applink, container, false);

        findViewsInMainLayout(view);
        setValuesToViews();

        return view;
    }

    private void findViewsInMainLayout(View view) {
        mDataTextView = view.findViewById(R.id.data_text);
        mAppLinkBtn = view.findViewById(R.id.btn_download);
        mImageView = view.findViewById(R.id.app_image);
    }

    private void setValuesToViews() {
        // Case-sensitive: only names containing "Weather" get the weather icon, all others the
        // news icon.
        if (mAppName != null && mAppName.contains("Weather")) {
            mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.weather_app_icon));
        } else {
            mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.news_app_icon));
        }

        if (mAppName != null) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mContext.getString(R.string.applink_data_msg1) + " " + mAppName + " " + mContext.getString(R.string.applink_data_msg2));
            // The bold span starts at the fixed offset 36, so it covers the name only when
            // applink_data_msg1 plus its space is 36 characters; for "Weather" it spans 36 to 43.
            spannableStringBuilder.setSpan(
                    new StyleSpan(Typeface.BOLD), 36, // start
                    mAppName.length()+36, // end
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            );
            mDataTextView.setText(spannableStringBuilder);
        }


        // Clicks do nothing when the package name is null.
        mAppLinkBtn.setOnClickListener(view -> {
            if (mPackageName != null)
                HurricaneUtility.navigateToPlayStore(getActivity(), mPackageName);
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the string and drawable lookups in setValuesToViews.
        mContext = context;
    }
}
