/*
 * Holds the views of one news feed row, a Fresco image, a title and a video thumbnail, in one
 * object.
 */
package com.belnotra.androidhurricanesapp.view;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class NewsFeedCellHolder {
	public static class NewsItemViewHolder {
		public SimpleDraweeView mImageView;
		public TextView mTitle;
		public ImageView mVideoThumbImageView;
	}

}
