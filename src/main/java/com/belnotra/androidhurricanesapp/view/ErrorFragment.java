/*
 * Shows the soft-landing error screen, whose body text depends on a mode number in the fragment
 * arguments, with home and back buttons that both return to the home fragment. onCreateView
 * inflates the layout once and reuses it, resizes the branding bar on tablets, reads the mode,
 * wires the buttons and sets the text. The click handler casts the host to
 * HurricanesLandingActivity, so the fragment must be shown by that activity.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.presenter.Presenter;

public class ErrorFragment extends Fragment {

    private View view;
    private HurricanesConfiguration mHurricaneConfig;
    private Presenter mPresenter = null;

    /**
     * Both buttons call displayHomeFragment(false); clicks from any other view id are ignored.
     */
    View.OnClickListener mOnClickListener = v -> {
        int id = v.getId();
        if (id == R.id.home_button || id == R.id.soft_landing_back_button) {
            ((HurricanesLandingActivity) requireActivity()).displayHomeFragment(false);
        }
    };


    public static ErrorFragment newInstance() {
        Bundle args = new Bundle();
        ErrorFragment fragment = new ErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later calls return the same view instead of
        // inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.error_fragment, container, false);
        }

        mHurricaneConfig = HurricanesConfiguration.getInstance();

        // On tablets the bar height is the dp constant times the screen density, e.g. density 2.0
        // doubles it, and FIT_XY stretches the image to fill the new bounds.
        if (getResources().getBoolean(R.bool.isTablet)) {                                                   //for optimal layout for tablet.
            ImageView imgBg = view.findViewById(R.id.branding_bar_image);
            if (imgBg != null) {


                DisplayMetrics metrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgBg.getLayoutParams();
                float density = metrics.density;
                int heightInPixels = (int) (Constants.TABLET_BRANDING_BAR_FIX * density);

                layoutParams.height = heightInPixels;
                imgBg.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }

        mPresenter = Presenter.getInstance(requireContext());

        Bundle bundle = this.getArguments();

        int softLandingMode = 0;
        if (bundle != null) {
            // getInt returns 0 when the key is missing, as with the empty bundle from newInstance;
            // -1 is used only when there are no arguments at all.
            softLandingMode = bundle.getInt(Constants.INTENT_EXTRA_SOFT_LANDING_MODE);
        } else {
            softLandingMode = -1;            // -1 default.
        }

        TextView bodyTextView = view.findViewById(R.id.body_text);

        View homeButton = view.findViewById(R.id.home_button);
        homeButton.setOnClickListener(mOnClickListener);
        View backButton = view.findViewById(R.id.soft_landing_back_button);
        backButton.setOnClickListener(mOnClickListener);

        String bodyText = "";

        // 2: network error, 1: notification error
        if (softLandingMode != -1) {
            if (softLandingMode == Constants.SOFT_LANDING_MODE_NETWORK) {
                getString(R.string.soft_landing_header_text_network);
                bodyText = getString(R.string.soft_landing_body_text_network);
            } else if (softLandingMode == Constants.SOFT_LANDING_MODE_NOTIFICATION) {
                bodyText = getString(R.string.soft_landing_body_text_notification);
            }
        }

        // The body stays empty for -1 and for any mode other than the network and notification
        // ones.
        bodyTextView.setText(bodyText);

        return view;
    }
}
