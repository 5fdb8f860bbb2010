/*
 * Serializable list of FeedItems kept in insertion order, with a title, a last-update time and a
 * category id.
 */
package feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Feed implements Serializable {

	private static final long serialVersionUID = 1L;
	
	protected List<FeedItem> feedItems = new ArrayList<FeedItem>();
	private String feedTitle;
	private Date lastUpdated;
	private int categoryId;
	/**
	 * Set by getItemByArticleId to the match's index, or to the item count when nothing matches.
	 */
	public int foundPos;
	

	public Feed() {
	}

	/**
	 * Goes through addItem(FeedItem), so a subclass override such as EditableFeed's duplicate
	 * check also applies; the new item gets no article id.
	 */
	public FeedItem addItem(String title, String description, String thumbnailUrl) {
		FeedItem item = new FeedItem();
		item.setTitle(title);
		item.setExcerpt(description);
		if (thumbnailUrl != null) {
			item.setThumbnailUrl(thumbnailUrl);
		}
		item.setCreated(new Date());
		return addItem(item);
	}
	
	public FeedItem addItem(FeedItem item) {
		feedItems.add(item);
		return item;
	}

	public FeedItem getItem(int index) {
		return feedItems.get(index);
	}

	public FeedItem getItemByArticleId(String articleId) {
		FeedItem found = null;
		foundPos = 0;
		for (FeedItem f : feedItems) {
			if (f.getArticleId().equals(articleId)) {
				found = f;
				break;
			}
			foundPos++;
		}
		return found;
	}

	/**
	 * FeedItem defines no equals, so this finds only the same object, not an item with equal
	 * fields.
	 */
	public int getItemIndex(FeedItem item) {
		return feedItems.indexOf(item);
	}

	public int getCount() {
		return feedItems.size();
	}

	public void clear() {
		feedItems.clear();
	}

	public Iterator<FeedItem> itemIterator() {
		return feedItems.iterator();
	}

	public String getFeedTitle() {
		return feedTitle;
	}

	public void setFeedTitle(String feedTitle) {
		this.feedTitle = feedTitle;
	}

	/**
	 * Stamps the current time as the last update.
	 */
	public void updated() {
		lastUpdated = new Date();
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

}
