/*
 * Contract for news feed rows. Each row reports its view type and builds its view for a position,
 * reusing convertView when one is given. The nested enums name ad availability, phone and tablet
 * row kinds, what caused a feed refresh, and detail screen row kinds.
 */
package com.belnotra.androidhurricanesapp.view;

import android.view.View;
import android.view.ViewGroup;

public interface NewsFeedItemView {

	enum AdViewState {
		NOTDEFINED,
		AVAILABLE,
		NOTAVAILABLE
	}

	enum RowType {
		LIST_ITEM,
		ADVIEW,
		WEATHER_ITEM,
		WEATHER_NOTIFICATION_ITEM
	}

	enum TabletRowType {
		HEADER_ITEM,
		LIST_ITEM,
		ADVIEW,
		WEATHER_ITEM,
		LIST_ALTERNATE_ITEM_TYPE_ONE,
		LIST_ALTERNATE_ITEM_TYPE_TWO,
		HEADLINE_ITEM_VIEW
	}

	enum FeedRefreshType {
		NORMALREFRESH,
		PULLREFRESH,
		LAZYLOADREFRESH,
		NETWORK_CHANGED
	}

	enum DetalFragmentRowType {
		HEADER_ITEM,
		LIST_ITEM
	}

	public int getViewType();
	public View getView(int position, ViewGroup parent, View convertView);
}
