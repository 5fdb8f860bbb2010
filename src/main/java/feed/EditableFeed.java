package feed;

import java.util.ArrayList;

/**
 * A Feed that keeps at most one item per article id; articleIds holds the ids in parallel with
 * feedItems.
 */
public class EditableFeed extends Feed {

	private ArrayList<String> articleIds = new ArrayList<String>();
	
	@Override
	public FeedItem addItem(FeedItem item) {
		if(!articleIds.contains(item.getArticleId())) {
			articleIds.add(item.getArticleId());
			item = super.addItem(item);
		}
		return item;
	}
	
	public boolean hasFeedItem(FeedItem item) {
		return articleIds.contains(item.getArticleId());
	}

	@Deprecated
	public void appendFeed(Feed feed) {
		this.feedItems.addAll(feed.feedItems);
	}
	
	/**
	 * The id is dropped whether or not the list removal finds a matching item.
	 */
	public void removeItem(FeedItem item) {
		articleIds.remove(item.getArticleId());
		feedItems.remove(item);
	}

}
