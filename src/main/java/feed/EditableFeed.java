package feed;

import java.util.ArrayList;

/**
 * A Feed that keeps at most one item per article id; feedLinks holds the ids in parallel with
 * feedItems.
 */
public class EditableFeed extends Feed {

	private ArrayList<String> feedLinks = new ArrayList<String>();
	
	@Override
	public FeedItem addItem(FeedItem item) {
		if(!feedLinks.contains(item.getArticleId())) {
			feedLinks.add(item.getArticleId());
			item = super.addItem(item);
		}
		return item;
	}
	
	public boolean hasFeedItem(FeedItem item) {
		return feedLinks.contains(item.getArticleId());
	}

	@Deprecated
	public void appendFeed(Feed feed) {
		this.feedItems.addAll(feed.feedItems);
	}
	
	/**
	 * The id is dropped whether or not the list removal finds a matching item.
	 */
	public void removeItem(FeedItem item) {
		feedLinks.remove(item.getArticleId());
		feedItems.remove(item);
	}

}
