/*
 * Serializable article record whose URLs are parsed from strings when set, and whose natural order
 * puts the newest item first.
 */
package feed;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class FeedItem implements Comparable<FeedItem>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String articleId;
	private String excerpt;
	private String body;
	protected URL thumbnailUrl;
	protected URL bodyImageUrl;
	protected URL smallTmbUrl;
	private String title;
	protected URL linkUrl;
	private Date created;

	/**
	 * Returns null for any string new URL rejects, such as an empty one or one without a protocol,
	 * instead of throwing.
	 */
	private static final URL toURL(String url) {
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
		}
		return u;
	}
	
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleId() {
		return articleId;
	}
	
	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public URL getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = toURL(thumbnailUrl);
	}

	public URL getBodyImageUrl() {
		return bodyImageUrl;
	}

	public void setBodyImageUrl(String bodyImageUrl) {
		this.bodyImageUrl = toURL(bodyImageUrl);
	}

	public URL getSmallTmbUrl() {
		return smallTmbUrl;
	}

	public void setSmallTmbUrl(String smallTmbUrl) {
		this.smallTmbUrl = toURL(smallTmbUrl);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public URL getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String url) {
		this.linkUrl = toURL(url);
	}
	
	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * Takes Unix seconds as text and stores milliseconds; for example "1000" becomes 1000000 ms.
	 * Non-numeric text throws NumberFormatException.
	 */
	public void setCreatedUXTime(String uxTime) {
		this.created = new Date(Long.parseLong(uxTime) * 1000);
	}
	
	/**
	 * Compares the other item's date with this one, reversing the usual order so a later created
	 * date sorts first; a null argument makes this item compare as greater.
	 */
	@Override
	public int compareTo(FeedItem another) {
		return (another == null) ? 1 : another.created.compareTo(this.created);
	}
	
}
