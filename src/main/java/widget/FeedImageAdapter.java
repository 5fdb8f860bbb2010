/*
 * Gallery adapter that builds a fresh AnimatedImageView thumbnail for each feed item and can
 * present the feed as a circular strip by reporting ten times the item count and mapping positions
 * back with a modulo. setFeed must run first: it sizes viewsArr to the feed and calls
 * notifyDataSetChanged, which recomputes feedCount from the feed. getView draws a generated
 * thumbnail, then paints either the downloaded image from DrawableCache or a no-photo drawable
 * over it; recycle frees the bitmaps of the last view built for each item.
 */
package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import feed.ArchivedFeedDBManager;
import feed.Feed;
import feed.FeedExcerptFactory;
import feed.FeedItem;
import feed.LocalFeedItem;

import java.net.URL;

import transitions.AnimatedImageView;

import util.DrawableCache;

import vesti.bg.R;

public class FeedImageAdapter extends FeedListAdapter {
	private boolean circular = true;
	private int feedCount = 0;
	/**
	 * Holds only the most recent view made for each real item index, which is what recycle frees.
	 */
	private AnimatedImageView[] viewsArr;
	
	public FeedImageAdapter(Context c, boolean circular) {
		super(c);
		this.circular = circular;
	}
	
	@Override
	public void setFeed(Feed feed) {
		this.feed = feed;
		viewsArr = new AnimatedImageView[feed.getCount()];
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Example: a feed of 7 items gives 70 positions when circular; this reads the feed, so it
		// must not run before setFeed.
		feedCount = circular ? feed.getCount() * 10 : feed.getCount();
		super.notifyDataSetChanged();
	}
	
	public int getFirstItemPosition() {
		// The middle position is 5 times the item count, which always maps back to item 0, leaving
		// equal room to move either way.
		return circular ? feedCount / 2 : 0;
	}
	
	public int getRealItemPosition(int position) {
		// Example: position 23 with 7 items maps to item 2.
		return circular ? position % feed.getCount() : position; 
	}
	
	@Override
	public int getCount() {
		return feedCount;
	}

	@Override
	public Object getItem(int position) {
		return feed != null ? feed.getItem(getRealItemPosition(position)) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// No convertView is reused; every call allocates a new view and replaces the stored one
		// for that item.
		final AnimatedImageView iv = new AnimatedImageView(context);
		viewsArr[getRealItemPosition(position)] = iv;
				
		int realPos = getRealItemPosition(position);
		FeedItem feedItem = feed.getItem(realPos);
		
		Bitmap bmp = FeedExcerptFactory.createFeedThumbnail(feedItem, 
			(int)context.getResources().getDimension(R.dimen.feedthumbnail_width), context.getResources());
		iv.setImageBitmap(bmp);
		iv.setTag(realPos);
		
		// Layout params take the bitmap's pixel size, which CoverFlowGallery reads as the rotation
		// pivot.
		iv.setLayoutParams(new Gallery.LayoutParams(bmp.getWidth(), bmp.getHeight()));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Archived local items hand the cache their storage directory, other items pass null; the
		// listener draws the image onto this view once it arrives.
		if( feedItem.getThumbnailUrl()!=null ) {					
			DrawableCache.getInstance().getDrawable(feedItem.getThumbnailUrl(), 
					new DrawableCache.ImageDownloadListener() {
						@Override
						public void imageDownloaded(URL url, Drawable d) {
							try {
								if (d != null && ((BitmapDrawable) d).getBitmap()!=null ) {
									FeedExcerptFactory.drawFeedImage(iv,((BitmapDrawable) d).getBitmap());
									iv.invalidate();
								}				
							} catch (Exception e) {
								Log.e(getClass().getName(), "Error rendering feed thumbnail: " + e);		
							}
						}	
					}, feedItem instanceof LocalFeedItem ? ArchivedFeedDBManager.getInstance(context).getStorageDirectory() : null);		
			
		} else{
			// Items without a thumbnail URL get the no-photo card drawn instead, and any exception
			// from this is ignored.
			try {
				FeedExcerptFactory.drawFeedImage(iv,
						((BitmapDrawable) context.getResources().getDrawable(
								R.drawable.no_photo_card)).getBitmap());
				iv.invalidate();
			} catch (Exception e) {
			}
		}
		
		((BitmapDrawable)iv.getDrawable()).setAntiAlias(true);
		
		return iv;
	}
	
	/**
	 * After this the freed bitmaps cannot be drawn, so the old views must not be shown again; the
	 * array is then reallocated at the feed's size, and an empty array is left as is.
	 */
	public void recycle() {
		if( viewsArr.length > 0 ) {
			for (AnimatedImageView v : viewsArr) {
				if (v != null) {
					BitmapDrawable bd = (BitmapDrawable) v.getDrawable();
					if (bd != null) {
						Bitmap bm = bd.getBitmap();
						bm.recycle();
						bm = null;
						v.destroyDrawingCache();
						v.setImageBitmap(null);
					}
				}
			}	
			viewsArr = new AnimatedImageView[feed.getCount()];
		}		
	}
}
