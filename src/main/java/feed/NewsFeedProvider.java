/*
 * Downloads, or reads from cache, a news-category XML feed and turns it into a Feed of FeedItem
 * objects. The base class's obtainData calls buildUrl to get the address, then hands a pull parser
 * to parseXML, which walks the events once. Each article element starts a new item, known child
 * tags fill its fields, and the article's end tag adds it to the feed. Parsing stops at the end of
 * the section element, when maxFeedItems articles have been collected, or at the end of the
 * document.
 */
package feed;

import android.content.res.Resources;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.DataProvider;

import vesti.bg.R;

public class NewsFeedProvider extends DataProvider<Feed> {

	/**
	 * Tag names are matched case-insensitively in parseXML; LINK matches the "url" element and
	 * THUMBNAIL the "image_card" element.
	 */
	static final String ARTICLE 			= "article";
    static final String TITLE 				= "title";
    static final String LINK 				= "url";
    static final String CREATE_DATE 		= "created";
    static final String EXCERPT 			= "excerpt";
    static final String THUMBNAIL 			= "image_card";
    static final String SMALL_TMB_IMAGE 	= "image_small_tmb";
    static final String BODY_IMAGE 			= "image_body";
    static final String BODY 				= "body";
    static final String ARTICLE_ID 			= "articleId";
    static final String SECTION 			= "section";
    
    /**
     * One minute (1 * 60 * 1000 = 60000 ms), passed to the base class as how long a cached copy of
     * the feed stays fresh.
     */
    private static final long UPDATE_FREQUENCY = 1 * 60 * 1000;


    /**
     * Cap on items parsed; when it is zero or less the loop still stops right after the first
     * article, since the count is then already at or above it.
     */
    private int maxFeedItems;

    private int categoryId;
    
	public NewsFeedProvider(Resources res, int categoryId, int maxFeedItems) {
		super(res, UPDATE_FREQUENCY);
        this.maxFeedItems = maxFeedItems;

        this.categoryId = categoryId;
	}

	@Override
	protected String buildUrl() {
        // The category id is appended as decimal text to the feedUrl string resource, so category
        // 5 gives that base address followed by "5".
        return this.res.getString(R.string.feedUrl) + 
				Integer.toString(this.categoryId);
	}

	@Override
	protected Feed parseXML(XmlPullParser myParser) throws XmlPullParserException, IOException {
		// Stays null, and is returned as null, unless a START_DOCUMENT event is seen; a freshly
		// set-up pull parser reports that event first.
		Feed feed = null;

        int event = myParser.getEventType();

        // Item currently being filled; tags outside any article are ignored while it is null.
        FeedItem currentFeedItem = null;
        boolean done = false;
        while (event != XmlPullParser.END_DOCUMENT && !done){
                switch (event){
                        case XmlPullParser.START_DOCUMENT:
                                feed = new Feed();
                                feed.setCategoryId(categoryId);
                                break;
                        case XmlPullParser.START_TAG:
                                String name = myParser.getName();
                                // A new article tag replaces the current item, so fields read
                                // afterwards go to the new one.
                                if (name.equalsIgnoreCase(ARTICLE)){
                                        currentFeedItem = new FeedItem();
                                }
                                else if (name.equalsIgnoreCase(SECTION)){
                                	// The section's "name" attribute becomes the feed title, and
                                	// is null if the attribute is missing.
                                	feed.setFeedTitle(myParser.getAttributeValue(null, "name"));
                                }
                                else if (currentFeedItem != null){
                                        // nextText reads the element's text and leaves the parser
                                        // on that element's end tag, so those end tags never reach
                                        // the END_TAG case below.
                                        if (name.equalsIgnoreCase(LINK)){
                                                currentFeedItem.setLinkUrl(myParser.nextText());
                                        }
                                        else if (name.equalsIgnoreCase(ARTICLE_ID)){
                                        	currentFeedItem.setArticleId(myParser.nextText());
                                        }
                                        else if (name.equalsIgnoreCase(BODY)){
                                        	currentFeedItem.setBody(myParser.nextText());
                                        }
                                        else if (name.equalsIgnoreCase(EXCERPT)){
                                        	currentFeedItem.setExcerpt(myParser.nextText());
                                        }
                                        else if (name.equalsIgnoreCase(THUMBNAIL)) {
                                        	currentFeedItem.setThumbnailUrl(myParser.nextText());
                                        }
                                        else if (name.equalsIgnoreCase(BODY_IMAGE)){
                                        	currentFeedItem.setBodyImageUrl(myParser.nextText());
                                        }
                                        else if (name.equalsIgnoreCase(SMALL_TMB_IMAGE)){
                                        	currentFeedItem.setSmallTmbUrl(myParser.nextText());
                                        }
                                        else if (name.equalsIgnoreCase(CREATE_DATE)){
                                        	currentFeedItem.setCreatedUXTime(myParser.nextText());
                                        }
                                        else if (name.equalsIgnoreCase(TITLE)){
                                                currentFeedItem.setTitle(myParser.nextText());
                                        }
                                }
                                break;
                        case XmlPullParser.END_TAG:
                                name = myParser.getName();
                                if (name.equalsIgnoreCase(ARTICLE) && currentFeedItem != null){
                                        // Falls back to the body image address when the article
                                        // had no card image; if neither is present the thumbnail
                                        // stays null.
                                        if (currentFeedItem.getThumbnailUrl() == null) {
                                                if (currentFeedItem.getBodyImageUrl() != null){
                                                	currentFeedItem.setThumbnailUrl(currentFeedItem.getBodyImageUrl().toString());
                                                }
                                        }
                                        feed.addItem(currentFeedItem);
                                        // For example, with maxFeedItems 10 the tenth article's
                                        // end tag sets done and the rest of the document is not
                                        // read; on this path feed.updated() is not called.
                                        if(feed.getCount() >= maxFeedItems){
                                                done = true;
                                        }
                                }
                                else if (name.equalsIgnoreCase(SECTION)) {
                                        // Only the end of the section both finishes the loop and
                                        // marks the feed as updated.
                                        done = true;
                                        feed.updated();
                                }
                                break;
                }
                // Advances to the next event; the while test then stops on END_DOCUMENT or once
                // done is set.
                event = myParser.next();
        }

		return feed;
	}
}
