/*
 * List adapter, extended by FeedImageAdapter, that maps a Feed onto feedlistviewitem rows with a
 * title, an HTML excerpt and an optional small thumbnail loaded through DrawableCache. Rows are
 * reused through a ViewHolder, so a download started for a row's earlier item can finish after the
 * row shows another; the thumbnail URL is therefore stored as the ImageView tag, and the callback
 * applies a drawable only while the tag still matches. getCount reports zero until setFeed is
 * called.
 */
package widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import feed.ArchivedFeedDBManager;
import feed.Feed;
import feed.FeedItem;
import feed.LocalFeedItem;

import java.net.URL;

import util.DrawableCache;
import util.Utils;

import vesti.bg.R;

public class FeedListAdapter extends BaseAdapter {

	protected Feed feed;
	protected Context context;

	public FeedListAdapter(Context context) {
		this.context = context;
	}

	public void setFeed(Feed feed) {
		this.feed = feed;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return feed != null ? feed.getCount() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return feed.getItem(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup list) {
		// Throws for positions beyond the feed; getCount keeps the list within range.
		FeedItem feedItem = feed.getItem(pos);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.feedlistviewitem, list, false);

			holder = new ViewHolder();
			holder.feedImg = (ImageView) convertView
					.findViewById(R.id.feedliimg);
			holder.imageLoaderBar = (ProgressBar) convertView.findViewById(R.id.itemImageLoader);
			holder.title = (TextView) convertView.findViewById(R.id.feedlititle);
			holder.excerpt = (TextView) convertView
					.findViewById(R.id.feedliexcerpt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		URL thumbnailUrl = feedItem.getSmallTmbUrl();

		// Clearing first keeps a recycled row from briefly showing its earlier item's text and
		// thumbnail while the new image loads.
		holder.title.setText(null);
		holder.excerpt.setText(null);
		holder.feedImg.setImageResource(android.R.color.transparent);
		holder.feedImg.setVisibility(View.VISIBLE);

		holder.title.setText(feedItem.getTitle());
		// The excerpt is parsed as HTML into styled text and then passed through
		// Utils.stripUnderlines.
		holder.excerpt.setText(Utils.stripUnderlines(Html.fromHtml(feedItem.getExcerpt())));

		final ImageView iv = holder.feedImg;
		final ProgressBar imageLoaderView = holder.imageLoaderBar;

		if (thumbnailUrl != null) {
			// The tag is set before the request, so a callback that runs immediately from the
			// cache still finds a matching URL.
			iv.setTag(thumbnailUrl);
			imageLoaderView.setVisibility(View.VISIBLE);
			DrawableCache.getInstance().getDrawable(thumbnailUrl,
					new DrawableCache.ImageDownloadListener() {
													
						@Override
						public void imageDownloaded(URL url, Drawable d) {
							// A null drawable or a row now tagged with a different URL leaves the
							// view untouched, so the loader stays visible in the first case.
							if (d != null && url.equals(iv.getTag())) {
								try {
									iv.setImageDrawable(d);
									imageLoaderView.setVisibility(View.GONE);
									iv.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									// On a rendering failure the loader is still hidden and the
									// error logged, leaving the transparent placeholder.
									imageLoaderView.setVisibility(View.GONE);
									Log.e(getClass().getName(),
											"Error rendering feed list thumbnail", e);
								}
							}
						}
					}, feedItem instanceof LocalFeedItem ? ArchivedFeedDBManager
								.getInstance(context).getStorageDirectory() : null);
		} else {
			// Rows without a thumbnail hide both the image and its loader, and drop the tag so a
			// late download for the row's earlier item is not shown.
			iv.setTag(null);
			imageLoaderView.setVisibility(View.GONE);
			holder.feedImg.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView title, excerpt;
		ImageView feedImg;
		ProgressBar imageLoaderBar;
	}

}
