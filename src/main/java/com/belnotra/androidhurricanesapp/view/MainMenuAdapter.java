/*
 * Shows the configured menu entries as rows and navigates when one is tapped. Each row shows its
 * trimmed title and is highlighted when its position equals the selected index kept on the
 * application object. A tap stores that index, highlights the row, then acts on the entry's screen
 * string. Most screens hide the landing activity's "more" container and swap a fragment into
 * layout_container on the back stack; "Pins" opens the entry's URL, and "AppLink" launches an
 * installed app or shows an install preview. The context must be a HurricanesLandingActivity for
 * every case that casts it.
 */
package com.belnotra.androidhurricanesapp.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.Data;
import com.belnotra.androidhurricanesapp.common.HurricaneUtility;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.MENU;

import java.util.List;
import java.util.Objects;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MenuCellHolder> {
  /**
   * Used to reach the landing activity's methods, its fragment manager, string resources and
   * startActivity.
   */
  private Activity mContext;
  /**
   * Stored as passed in; the item count and binding read it directly.
   */
  private  List<MENU> mItemList;

  public MainMenuAdapter(Activity context, List<MENU> items) {

    mContext = context;
    mItemList = items;
  }

  @Override
  public MenuCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
    // only so the row's layout params resolve.
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.menu_list_item, parent, false);
    return new MenuCellHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull MenuCellHolder holder, int position) {
    // A position past the end of the list leaves the row unbound instead of throwing.
    if (mItemList.size() > position) {
      MENU itemData = mItemList.get(position);
      // The selected index lives on the application object, not in this adapter, so a new adapter
      // over the same list highlights the same row.
      holder.mBackground.setSelected(position == HurricanesApplication.getInstance()
          .getSelectedMenuItem());
      // The title view is null if the inflated layout has no heading_text view.
      if (holder.mTitle != null) {
        holder.mTitle.setText(itemData.getTitle().trim());
      }

      // The listener captures itemData from bind time but reads the position at click time, so it
      // records the row's current position.
      holder.itemView.setOnClickListener(v -> {
         HurricanesApplication.getInstance().setSelectedMenuItem(holder.getAbsoluteAdapterPosition());
         // Only this row is marked here; other rows show the new index the next time they are
         // bound.
         holder.mBackground.setSelected(true);
          // A screen string that matches no case reaches default, so only the selection update
          // above happens.
          switch (itemData.getScreen()) {
          // PlanAndPrepare falls through to WeatherNews, so both open the entry's URL and title in
          // the article screen.
          case "PlanAndPrepare":
          case "WeatherNews":
            ((HurricanesLandingActivity) mContext).hideMoreContainer();
            openWeatherNewsFragment(itemData.getUrl(), itemData.getTitle());
            break;
          case "Pins":
            // Pins leaves the more container open and hands the URL to whatever app handles
            // ACTION_VIEW; any exception, such as no handler, is printed and ignored.
            try {
              String url = itemData.getUrl();
              if (url != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(browserIntent);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "WatchesAndWarnings":
            ((HurricanesLandingActivity) mContext).hideMoreContainer();
            // Skips the transaction when a WatchesWarningsFragment is already current, so repeated
            // taps don't stack copies on the back stack.
            if(!(((HurricanesLandingActivity) mContext).getCurrentFragment() instanceof  WatchesWarningsFragment )) {
              Fragment f = WatchesWarningsFragment.newInstance();
              FragmentTransaction transaction =
                  ((HurricanesLandingActivity) mContext).getSupportFragmentManager().beginTransaction();
              transaction.show(f);
              transaction.replace(R.id.layout_container, f,"");
              // Adding to the back stack lets Back return to the previous screen in
              // layout_container.
              transaction.addToBackStack(null);
              // commitAllowingStateLoss does not throw if the activity state is already saved, but
              // the change can be lost if that state is restored.
              transaction.commitAllowingStateLoss();
              Bundle bundle=new Bundle();
              // The page id tells the fragment which page it is showing.
              bundle.putString(Constants.INTENT_EXTRA_PAGE_ID,Constants.INTENT_EXTRA_PAGE_WATCHES_WARNINGS);
              f.setArguments(bundle);
              ((HurricanesLandingActivity) mContext).markTabAsSelected(4);
            }
            break;
          case "Headlines":
            ((HurricanesLandingActivity) mContext).hideMoreContainer();
            // Same duplicate check as above, by fragment class.
            if(!(((HurricanesLandingActivity) mContext).getCurrentFragment() instanceof  HeadlinesFragment )) {
              Fragment f = HeadlinesFragment.newInstance();
              FragmentTransaction transaction =
                  ((HurricanesLandingActivity) mContext).getSupportFragmentManager().beginTransaction();
              transaction.show(f);
              transaction.replace(R.id.layout_container, f, mContext.getString(R.string.drawer_forecast_option));
              transaction.addToBackStack(null);
              transaction.commitAllowingStateLoss();
              ((HurricanesLandingActivity) mContext).markTabAsSelected(4);
            }
            break;

          case "Settings":
            ((HurricanesLandingActivity) mContext).hideMoreContainer();
            if(!(((HurricanesLandingActivity) mContext).getCurrentFragment() instanceof  SettingsFragment )) {
              Fragment f = SettingsFragment.newInstance();
              FragmentTransaction transaction =
                  ((HurricanesLandingActivity) mContext).getSupportFragmentManager().beginTransaction();
              transaction.show(f);
              transaction.replace(R.id.layout_container, f, mContext.getString(R.string.drawer_forecast_option));
              transaction.addToBackStack(null);
              transaction.commitAllowingStateLoss();
              ((HurricanesLandingActivity) mContext).markTabAsSelected(4);
            }
            break;

          case "Radar":
            ((HurricanesLandingActivity) mContext).hideMoreContainer();
            // Radar is recognised by the "Radar" tag given in the replace call below, not by
            // class.
            if(!(Objects.equals(((HurricanesLandingActivity) mContext).getCurrentFragment().getTag(), "Radar"))) {
              Fragment f = RadarFragment.newInstance();
              HurricanesConfiguration configManager = HurricanesConfiguration.getInstance();
              FragmentTransaction transaction =
                  ((HurricanesLandingActivity) mContext).getSupportFragmentManager().beginTransaction();
              transaction.show(f);
              transaction.replace(R.id.layout_container, f, "Radar");
              transaction.addToBackStack(null);
              transaction.commitAllowingStateLoss();
              Bundle bd = new Bundle();
              // The map type selects local radar; the tropical and local radar map settings come
              // from the shared configuration and go in as Serializable extras.
              bd.putString("mapType", Constants.MAP_LOCAL_RADAR_TYPE);
              bd.putSerializable(Constants.TROPICAL_OBJ, configManager.getTropicalMap());
              bd.putSerializable(Constants.LOCAL_RADAR_OBJ, configManager.getLocalRadarMap());
              f.setArguments(bd);
              ((HurricanesLandingActivity) mContext).markTabAsSelected(4);
            }
            break;

          case "AppLink":
            Data data=itemData.getData();
            // An entry with a null or empty app schema does nothing, and the more container stays
            // open.
            if (data.getAppSchema()==null || data.getAppSchema().equalsIgnoreCase("")){
              break;
            }
            // Launch the linked app if installed, otherwise show its install preview
            if (HurricaneUtility.isAppInstalled(mContext.getApplicationContext(), data.getPackageName())) {
              // getLaunchIntentForPackage can return null, for example when the package has no
              // launcher activity; then nothing starts and the tab stays as it was.
              Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(data.getPackageName());
              if(intent!=null) {
                mContext.startActivity(intent);
                ((HurricanesLandingActivity) mContext).markTabAsSelected(4);
              }
            } else {
              ((HurricanesLandingActivity) mContext).hideMoreContainer();
              // Without a package name there is nothing to preview, so the case ends after the
              // container has already been hidden.
              if(data.getPackageName()==null||data.getPackageName().equalsIgnoreCase(""))
                break;
              // The preview fragment gets the app name, package name and install preview from the
              // entry's data.
              Fragment f = AppLinkFragment.newInstance(data.getAppName(),data.getPackageName(),data.getInstallPreview());
              FragmentTransaction transaction =
                  ((HurricanesLandingActivity) mContext).getSupportFragmentManager().beginTransaction();
              transaction.show(f);
              transaction.replace(R.id.layout_container, f, mContext.getString(R.string.drawer_forecast_option));
              transaction.addToBackStack(null);
              transaction.commitAllowingStateLoss();
              ((HurricanesLandingActivity) mContext).markTabAsSelected(4);
            }
            break;
          default:
            break;
        }
      });
    }
  }

  /**
   * Unlike the other cases, this always pushes a new WeatherNewsFragment, even if one is already
   * showing. It passes the URL as "articleUrl" and the toolbar title as "headerTitle".
   */
  private void openWeatherNewsFragment(String url, String toolbarTitle) {
    ((HurricanesLandingActivity) mContext).hideMoreContainer();
    Bundle bd = new Bundle();
    bd.putString("articleUrl", url);
    bd.putString("headerTitle", toolbarTitle);

    Fragment f = WeatherNewsFragment.newInstance();
    FragmentTransaction transaction =
        ((HurricanesLandingActivity) mContext).getSupportFragmentManager().beginTransaction();
    transaction.show(f);
    transaction.replace(R.id.layout_container, f,"");
    transaction.addToBackStack(null);
    transaction.commitAllowingStateLoss();
    f.setArguments(bd);
  }

  @Override
  public int getItemCount() {
    // Counts every entry, so onBindViewHolder's size guard only matters if the list shrinks
    // without a notify.
    return mItemList.size();
  }

  /**
   * Caches the row's title and background views so binding doesn't look them up again.
   */
  class MenuCellHolder extends RecyclerView.ViewHolder {
    public TextView mTitle;
    LinearLayout mBackground;

    public MenuCellHolder(@NonNull View itemView) {
      super(itemView);
      mTitle = itemView.findViewById(R.id.heading_text);
      // The background layout carries the selected state that drives the highlight.
      mBackground = itemView.findViewById(R.id.parent_layout);
    }
  }
}
