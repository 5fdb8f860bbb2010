/*
 * A FeedItem that also carries the file names of its images' copies in the archive storage
 * directory.
 */
package feed;

public class LocalFeedItem extends FeedItem {

	private static final long serialVersionUID = 1L;
	
	/**
	 * As set by ArchivedFeedDBManager, these are null when the matching image URL is absent.
	 */
	private String thumbnailFile;
	private String bodyImageFile;
	private String smallThumbnailFile;
	
	public LocalFeedItem() {
	}

	/**
	 * Copies every field through the setters, so URLs are re-parsed from their text; an absent
	 * image URL is passed as an empty string, which the setter turns back into null.
	 */
	public LocalFeedItem(FeedItem item, String thumbnailFile,
			String bodyImageFile, String smallThumbnailFile) {
		setThumbnailFile(thumbnailFile);
		setBodyImageFile(bodyImageFile);
		setSmallThumbnailFile(smallThumbnailFile);
		setArticleId(item.getArticleId());
		setTitle(item.getTitle());
		setExcerpt(item.getExcerpt());
		setBody(item.getBody());
		setLinkUrl(item.getLinkUrl().toString());
		setThumbnailUrl(item.getThumbnailUrl() != null ? item.getThumbnailUrl().toString() : "");
		setSmallTmbUrl(item.getSmallTmbUrl() != null ? item.getSmallTmbUrl().toString() : "");
		setBodyImageUrl(item.getBodyImageUrl() != null ? item.getBodyImageUrl().toString() : "");
		setCreated(item.getCreated());
	}

	public String getThumbnailFile() {
		return thumbnailFile;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}

	public String getBodyImageFile() {
		return bodyImageFile;
	}

	public void setBodyImageFile(String bodyImageFile) {
		this.bodyImageFile = bodyImageFile;
	}

	public String getSmallThumbnailFile() {
		return smallThumbnailFile;
	}

	public void setSmallThumbnailFile(String smallThumbnailFile) {
		this.smallThumbnailFile = smallThumbnailFile;
	}

}
