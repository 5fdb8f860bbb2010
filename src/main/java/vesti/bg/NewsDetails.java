/*
 * Shows one news article (title, date, excerpt, image and HTML body) from either a category feed
 * or the local archive, with previous and next navigation through arrow buttons or horizontal
 * swipes and a two-half 3D rotation between articles. onCreate reads the intent extras and binds
 * the views. onStart re-checks the article against the app's current feed version and picks the
 * feed used for navigation. onResume then either finishes or renders the article. The fields
 * feedItem, posInFeedList and lastActiveFeed, and the flags finishFlag, notFound and isRefreshed,
 * carry state between checkAndUpdateFeedItem, the refresh handler and the lifecycle methods.
 */
package vesti.bg;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import feed.ArchivedFeedDBManager;
import feed.Feed;
import feed.FeedItem;
import feed.LocalFeedItem;

import java.io.File;
import java.net.URL;

import transitions.Rotate3dAnimation;

import util.AppSettings;
import util.DrawableCache;
import util.Utils;

public class NewsDetails extends BaseActivity {

	private int categoryId;
	/**
	 * Version of the category feed the article was taken from; checkAndUpdateFeedItem compares it
	 * with the app's current version to detect a newer feed.
	 */
	private int feedVersion;
	/**
	 * Index of feedItem in lastActiveFeed; the arrow listeners step from it, and it is updated
	 * after the article is relocated in a newer feed or after a transition ends.
	 */
	private int posInFeedList;
	private FeedItem feedItem;


	/**
	 * True for articles opened from the archive: the version check and refresh are skipped, and
	 * the screen closes if the article is no longer archived.
	 */
	private boolean isArchived = false;
	/**
	 * True only while the refresh handler runs checkAndUpdateFeedItem, so a missing article sets
	 * notFound instead of finishFlag.
	 */
	private boolean isRefreshed = false;
	/**
	 * Set when the article cannot be shown; onResume then finishes instead of rendering.
	 */
	private boolean finishFlag = false;
	
		private ImageButton prevButton;
		private ImageButton nextButton;
		private ImageButton saveButton;
		private View imageLoaderBar;
		private TextView titleView;
		private TextView pubDateView;
		private TextView excerptView;
		private TextView bodyView;
		private ImageView articleImageBig;
		private ScrollView articleScrollView;
		private Feed lastActiveFeed;
		/**
		 * Set when the article is missing after a refresh or the category feed is null; the
		 * refresh handler then hides the arrows instead of re-rendering.
		 */
		private boolean notFound = false;
	

	private FeedDownloadHandler feedDownloadHandler;

	/**
	 * Each of the four animations is built lazily on first use and then reused, so its pivot comes
	 * from the view size at that first moment.
	 */
	private Rotate3dAnimation startLeftRotateAnim;
	private Rotate3dAnimation endLeftRotateAnim;
	private Rotate3dAnimation startRightRotateAnim;
	private Rotate3dAnimation endRightRotateAnim;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		feedDownloadHandler = new FeedDownloadHandler();
		setContentView(R.layout.news_details);
		setHeaderViewContent();

		// Expects the launching intent to carry these extras; getExtras() is dereferenced directly
		// for each value.
		if ( getIntent() != null ) {			
			setHeaderTitle(getIntent().getExtras().getString(INTENT_HEADER_TITLE));
			categoryId = getIntent().getExtras().getInt(INTENT_EXTRA_CATID);
			feedVersion = getIntent().getExtras().getInt(INTENT_FEED_VERSION);
			posInFeedList = getIntent().getExtras().getInt(INTENT_FEED_LIST_POS);
			feedItem = (FeedItem) getIntent().getSerializableExtra(FeedItem.class.getSimpleName());
			isArchived = getIntent().getExtras().getBoolean(INTENT_IS_ARCHIVED_ARTICLE);
			
			prevButton = (ImageButton) findViewById(R.id.article_cmd_left);
			nextButton = (ImageButton) findViewById(R.id.article_cmd_right);
			saveButton = (ImageButton) findViewById(R.id.article_cmd_save);
			imageLoaderBar = findViewById(R.id.articleImageLoader);
			titleView = (TextView) findViewById(R.id.title);
			pubDateView = (TextView) findViewById(R.id.pubDate);
			excerptView = (TextView) findViewById(R.id.excerpt);
			bodyView = (TextView) findViewById(R.id.body);
			articleImageBig = (ImageView) findViewById(R.id.articleImageBig);
			articleScrollView = (ScrollView) findViewById(R.id.articleScrollView);
			articleScrollView.setDrawingCacheEnabled(false);
			// Gesture detection
			gestureDetector = new GestureDetector(new MyGestureDetector());
			// Feeds every touch on the scroll view to the gesture detector, whose onFling turns
			// swipes into arrow clicks.
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
					}
			};
			articleScrollView.setOnTouchListener(gestureListener);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Archived articles come from ArchivedFeedDBManager, not from a category feed, so there is
		// no version to compare.
		if (!isArchived) {
			checkAndUpdateFeedItem();
		}
		// Runs after the check so that navigation uses the category feed as it is now, or the
		// archive feed in archive mode.
		setLastActiveFeed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		articleImageBig.destroyDrawingCache();
	}

	protected void onResume() {
		// finishFlag was set in onStart, which runs before onResume, so the screen closes without
		// rendering the article.
		if(finishFlag) {
			finish();
			super.onResume();
		} else {
			super.onResume();
			setArticleViewContent();
			setNextPrevSaveActions();
			String gaPrefix = "art-";
			if (isArchived) {
				gaPrefix = "arch-";
			}
			// The page name joins the prefix, the header title, at most the first 100 characters
			// of the title and the article id; a 150-character title contributes only its first
			// 100 characters.
			trackPageView(gaPrefix + headerTitleView.getText() + "/" + ((feedItem.getTitle().length() > 100) ? feedItem.getTitle().substring(0,100) : feedItem.getTitle()) + "/" + feedItem.getArticleId().toString());
		}
	}
	
	/**
	 * Shows the arrows when the feed has more than one item; never hides them. downloadFeed() and
	 * the not-found path hide them.
	 */
	private void showNextPrevButtons() {
		if (lastActiveFeed != null && lastActiveFeed.getCount() > 1) {
			nextButton.setVisibility(View.VISIBLE);
			prevButton.setVisibility(View.VISIBLE);
		}
	}

	private void setArticleViewContent() {

		showNextPrevButtons();

		// Resets the scroll so that an article reached through the arrows starts at its top.
		articleScrollView.scrollTo(0, 0);

		// A non-archived article in archive mode has been removed from the archive, so finish() is
		// called; finish() only schedules the close, and the views below are still filled in.
		if (ArchivedFeedDBManager.getInstance(this).getFeed().hasFeedItem(feedItem)) {
			saveButton.setEnabled(false);
			 changeSaveButtonImage(saveButton);
		} else {
			if (isArchived) {
				finish();
			} else {
				saveButton.setEnabled(true);
				changeSaveButtonImage(saveButton);
			}
		}
		titleView.setText(feedItem.getTitle());
		pubDateView.setText(Utils.getFormattedDate(getResources(), feedItem.getCreated(), true));
		excerptView.setText(Utils.stripUnderlines(Html.fromHtml(feedItem.getExcerpt())));
		// Clears the previous article's picture so it does not stay visible while the new image
		// loads.
		articleImageBig.setImageDrawable(null);
		
		URL imageUrl = feedItem.getBodyImageUrl();
		if (imageUrl != null){
			imageLoaderBar.setVisibility(View.VISIBLE);
			// The tag records which URL this view is waiting for; the callback ignores a late
			// download whose URL no longer matches, for example after the user moves to another
			// article.
			articleImageBig.setTag(imageUrl);
			File localStorage = null;
			// Only a LocalFeedItem passes the archive storage directory to the cache; every other
			// item passes null.
			if(feedItem instanceof LocalFeedItem){ 
				localStorage = ArchivedFeedDBManager.getInstance(NewsDetails.this).getStorageDirectory();
			}
			DrawableCache.getInstance().getDrawable(imageUrl, new DrawableCache.ImageDownloadListener() {
				
				@Override
				public void imageDownloaded(URL imageUrl, Drawable drawable) {
					if (drawable != null && imageUrl.equals(articleImageBig.getTag())) {
						try {
							articleImageBig.setImageDrawable(drawable);
							imageLoaderBar.setVisibility(View.GONE);
							articleImageBig.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							imageLoaderBar.setVisibility(View.GONE);
							Log.e(getClass().getName(), "Error rendering feed list thumbnail", e);
						}
					}
				}
				
			}, localStorage);
		} else {
			imageLoaderBar.setVisibility(View.GONE);
			articleImageBig.setVisibility(View.GONE);			
		}
		bodyView.setText(Utils.stripUnderlines(Html.fromHtml(feedItem.getBody())));
	}

	private void checkAndUpdateFeedItem() {
		// A version of 0 or less means the app holds no feed for this category, so the details are
		// hidden and the user is sent back to NewsFeed, with the activities above it cleared.
		if(((NewsApp) getApplicationContext()).getFeedVersion(categoryId) <= 0) {
			findViewById(R.id.mainDetailsWrapper).setVisibility(View.GONE);
			Intent intent = new Intent(this, NewsFeed.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finishFlag = true;
		} else {
			notFound = false;
			// Example: an article opened from version 3 while the app now holds version 4 is
			// looked up by id in the new feed; with equal versions nothing changes.
			if(feedVersion < ((NewsApp) getApplicationContext()).getFeedVersion(categoryId)) {
				Feed currentFeed = ((NewsApp) getApplicationContext()).getFeedByCat(categoryId);
				String articleId = feedItem.getArticleId();
				if(currentFeed != null) {
					FeedItem foundItem = currentFeed.getItemByArticleId(articleId);
					if(foundItem != null) {
						feedItem = foundItem;
						// The position is read from the feed's foundPos right after
						// getItemByArticleId.
						posInFeedList = currentFeed.foundPos;
						feedVersion = ((NewsApp)getApplicationContext()).getFeedVersion(categoryId);
					} else { 
						// Outside a refresh, an article that has dropped out of the feed closes
						// the screen; during a refresh it only sets notFound.
						if(isRefreshed) {
							notFound = true;
						} else {
							finishFlag = true;
						}
					}
				} else {
					finishFlag = true;
					notFound = true;
				}
			}
		} 
	}

	private void setLastActiveFeed() {
		if(!isArchived) {
			lastActiveFeed = ((NewsApp) getApplicationContext()).getFeedByCat(categoryId);	
		} else {
			lastActiveFeed = ArchivedFeedDBManager.getInstance(this).getFeed();
		}
	}

	/**
	 * The save listener is set on every resume. The arrows get listeners only when the feed has
	 * more than one item.
	 */
	private void setNextPrevSaveActions() {
		saveButton.setOnClickListener(new saveListener());
		if (lastActiveFeed != null && lastActiveFeed.getCount() > 1) {
			prevButton.setOnClickListener(new showNextPrevListener(LEFT_DIRECTION));
			nextButton.setOnClickListener(new showNextPrevListener(RIGHT_DIRECTION));
		}
	}

	
	/**
	 * LEFT_DIRECTION means the previous item and a left rotation. Any other value means the next
	 * item and a right rotation.
	 */
	private class showNextPrevListener implements  View.OnClickListener {
		private FeedItem nextPrevFeedItem;
		private int direction;
		public showNextPrevListener(int direction) {
			this.direction = direction;
		}
		
		@Override
		public void onClick(View arg0) {
			// Positions wrap around. With 5 items, going left from 0 gives -1 and becomes 4, and
			// going right from 4 gives 5 and becomes 0.
			int feedItemPos;
			if (direction == LEFT_DIRECTION) {
				feedItemPos = posInFeedList - 1;
			} else {
				feedItemPos = posInFeedList + 1;
			}
			if (lastActiveFeed != null &&  lastActiveFeed.getCount() > 0) {
				if (feedItemPos < 0) {
					feedItemPos = lastActiveFeed.getCount() - 1;
				}
				if (feedItemPos >= lastActiveFeed.getCount()) {
					feedItemPos = 0;
				}
				// nextPrevFeedItem is a field, so it keeps its last value when the feed is null or
				// empty.
				nextPrevFeedItem = lastActiveFeed.getItem(feedItemPos);
			}
			if (nextPrevFeedItem != null) {
				showFeedItemArticle(nextPrevFeedItem, feedItemPos, mainWrapperView, direction);
			}
		}
	}
	
	/**
	 * Plays the first half of the transition, a turn from 0 to 90 degrees for left or to -90 for
	 * right; GotoNextArticle swaps the content when it ends.
	 */
	protected void showFeedItemArticle(FeedItem feedItem, int position, View view, int direction) {
		Rotate3dAnimation rotValue = null;
		
		if (direction == LEFT_DIRECTION) {
			currentDirection = LEFT_DIRECTION;
			if (startLeftRotateAnim == null) {
				startLeftRotateAnim = setRotateAnimation(view, 0, 90, true);
			}
			rotValue = startLeftRotateAnim;
		} else {
			if (startRightRotateAnim == null) {
				startRightRotateAnim = setRotateAnimation(view, 0, -90, true);
			}
			rotValue = startRightRotateAnim;
		}
		// The cached animation gets a new listener on each call, so the listener for the latest
		// click is the one that runs.
		rotValue.setAnimationListener(new GotoNextArticle(feedItem, position, view, direction));
		view.startAnimation(rotValue);
	}

	
	private class saveListener implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			if (view.isEnabled()) {
				// Only a successful add shows the toast and disables the button; a failed add
				// leaves the button enabled for another try.
				if (ArchivedFeedDBManager.getInstance(NewsDetails.this).addFeedItem(feedItem)) {
					Toast.makeText(NewsDetails.this, R.string.toast_archive_saved, Toast.LENGTH_SHORT).show();			
					view.setEnabled(false);
					changeSaveButtonImage((ImageButton) view);
				}
			}
		}
	}

	/**
	 * Picks the image from the button's current enabled state, so it must be called after
	 * setEnabled.
	 */
	private void changeSaveButtonImage(ImageButton save) {
		Drawable savedraw;
		if (save.isEnabled()) {
			savedraw = getResources().getDrawable(R.drawable.article_savebtn);
		} else {
			savedraw = getResources().getDrawable(R.drawable.article_savebtn_disabled);
		}
		save.setImageDrawable(savedraw);
	}
	
	/**
	 * While the view is edge-on at the end of the first half, the new article's content is loaded,
	 * and then the second half turns the view from the opposite edge back to flat.
	 */
	protected final class GotoNextArticle implements  Animation.AnimationListener {
		private FeedItem feedItem;
		private int position;
		private View animationHolderView;
		private int direction;
		
		public GotoNextArticle(FeedItem feedItem, int position, View view, int direction) {
			this.feedItem = feedItem;
			this.position = position;
			animationHolderView = view;
			this.direction = direction;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			// Sets the isRotateStarted flag inherited from BaseActivity.
			isRotateStarted  = true;				
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			NewsDetails.this.feedItem = feedItem;
			setArticleViewContent();
			posInFeedList = position;
			if (direction == LEFT_DIRECTION) {
				// Starts at -90 so the view keeps turning the same way that the first half (0 to
				// 90) did.
				if (endLeftRotateAnim == null) {
					endLeftRotateAnim = setRotateAnimation(animationHolderView, -90, 0, false);
				}
				animationHolderView.startAnimation(endLeftRotateAnim);
			} else {
				if (endRightRotateAnim == null) {
					endRightRotateAnim = setRotateAnimation(animationHolderView, 90, 0, false);
				}
				animationHolderView.startAnimation(endRightRotateAnim);
			}
		}
	}
	
	private Rotate3dAnimation setRotateAnimation(View view, int fromDegree, int toDegree, boolean start) {
		// The pivot is the view's centre; for a 480 by 800 view it is (240, 400).
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;
		Rotate3dAnimation rotValue = new Rotate3dAnimation(fromDegree, toDegree, centerX, centerY, 310.0f, start);
		rotValue.setDuration(ROTATE_DURATION);
		// fillAfter keeps the final pose, so the view stays edge-on between the two halves.
		rotValue.setFillAfter(true);
		rotValue.setInterpolator(new AccelerateInterpolator());
		return rotValue;
	}
	
	@Override
	public void onHeaderTitleClick(View v) {
		// In archive mode a header click does nothing; otherwise the main wrapper rotates and
		// CategoriesList opens.
		if(!isArchived) {
			Intent intent = new Intent(this, CategoriesList.class);
			applyRotation(mainWrapperView, 0, -90, new GotoNextActivity(intent), true);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Settings is removed in every mode; refresh is also removed for archived articles.
		menu.removeItem(R.id.menu_settings); 
		if(isArchived) {
			menu.removeItem(R.id.menu_refresh);
		}
		return(true);
	}

	@Override
	protected void downloadFeed(int categoryId, Handler handler) {
		// The arrows stay hidden during the download; the refresh handler shows them again or
		// keeps them hidden depending on the result.
		nextButton.setVisibility(View.GONE);
		prevButton.setVisibility(View.GONE);
		super.downloadFeed(categoryId, handler);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		// Refresh works only for feed articles; in archive mode the item falls through to the base
		// class.
		if (item.getItemId() == R.id.menu_refresh && !isArchived ) {
			downloadFeed(categoryId, feedDownloadHandler);
			returnValue = true;
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return(returnValue);
	
	}

	private class FeedDownloadHandler extends BaseFeedDownloadHandler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what == 1 is handled as a successful download, and every other value is handled as a
			// failure.
			if (msg.what == 1) {
				// While refreshing, an article missing from the new feed is marked
				// as not found instead of closing the activity.
				isRefreshed = true; 
				checkAndUpdateFeedItem();
				isRefreshed = false;
				// When the article is still found, the feed is reloaded for navigation and the
				// article is rendered again from the newer item.
				if(!notFound) {
					setLastActiveFeed();
					setArticleViewContent();
				} else {
					nextButton.setVisibility(View.GONE);
					prevButton.setVisibility(View.GONE);
				}
			} else {
				// A failed refresh keeps the article, so its arrows come back.
				showNextPrevButtons();
			}
			hideProgressDialog();
		}
	}


	// Swipe detection on the article
	
		class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
			/**
			 * Swipe kinds are named for the finger's direction: SWIPE_LEFT (right to left) opens
			 * the next article and SWIPE_RIGHT opens the previous one.
			 */
			private static final int SWIPE_LEFT = 1;
			private static final int SWIPE_RIGHT = 2;
			@Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    // Flings that drift more than 250 px vertically are ignored. Example: a move
                    // from x=400 to x=250 covers 150 px, which exceeds 90, so with enough speed it
                    // counts as SWIPE_LEFT.
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;
                    // right to left swipe
                    if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        onSwipe(SWIPE_LEFT);
                    }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        onSwipe(SWIPE_RIGHT);
                    }
                } catch (Exception e) { }
                // Always returns false, so the gesture is not marked as consumed.
                return false;
            }

	        public void onSwipe(int direction) {
	        	long downTime = SystemClock.uptimeMillis();
	        	long eventTime = SystemClock.uptimeMillis() + 100;
	        	float x = 0.0f;
	        	float y = 0.0f;
	        	int metaState = 0;

                MotionEvent motionEvent = 
                    MotionEvent.obtain(
                                downTime, 
                                eventTime, 
                                MotionEvent.ACTION_DOWN, 
                                x, 
                                y, 
                                metaState
                                );
                // Sends a synthetic ACTION_DOWN at (0, 0) to the scroll view before the arrow is
                // clicked.
                NewsDetails.this.articleScrollView.dispatchTouchEvent(motionEvent);
	        	// Swipes act only through visible arrows, so they do nothing while a refresh has
	        	// hidden the arrows.
	        	if (direction == SWIPE_LEFT && NewsDetails.this.nextButton.getVisibility() == View.VISIBLE) {
	        		NewsDetails.this.nextButton.performClick();
	        	} else if (direction == SWIPE_RIGHT && NewsDetails.this.prevButton.getVisibility() == View.VISIBLE) { 
	        		NewsDetails.this.prevButton.performClick();
	        	}
        	}
		 }

		private GestureDetector gestureDetector;
	    View.OnTouchListener gestureListener;

	    /**
	     * Distances are in pixels and the velocity is in pixels per second, as supplied by
	     * GestureDetector.
	     */
	    private static final int SWIPE_MIN_DISTANCE = 90;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;


		/**
		 * Makes relative link URLs absolute by prefixing DOMAIN_URL: "/a" becomes DOMAIN_URL +
		 * "/a", and "a" gets a slash added first. URLs starting with "http" are kept, and spans
		 * other than URLSpan are left as they are. The argument must also be a Spannable, or the
		 * casts throw ClassCastException.
		 */
		public Spanned correctLinkPaths(Spanned spantext) {
			 Object[] spans = spantext.getSpans(0, spantext.length(), Object.class);
			    for (Object span : spans) {
			        int start = spantext.getSpanStart(span);
			        int end = spantext.getSpanEnd(span);
			        int flags = spantext.getSpanFlags(span);
			        // The replacement span is set on the same range with the same flags as the
			        // span it replaces.
			        if (span instanceof URLSpan) {
			        	URLSpan urlSpan = (URLSpan) span;
			        	if (!urlSpan.getURL().startsWith("http")) {
				        	if (urlSpan.getURL().startsWith("/")) {
				        		urlSpan = new URLSpan(AppSettings.DOMAIN_URL + urlSpan.getURL());
				        	} else {
				        		urlSpan = new URLSpan(AppSettings.DOMAIN_URL + "/" + urlSpan.getURL());
				        	}
			        	}
			        	((Spannable) spantext).removeSpan(span);
			        	((Spannable) spantext).setSpan(urlSpan, start, end, flags);
			        }
			    }
			    return spantext;
		}
}
