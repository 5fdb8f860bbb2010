package vesti.bg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import feed.Feed;
import feed.FeedItem;
import feed.NewsFeedProvider;

import google.EasyTracker;

import java.util.Date;

import transitions.AnimatedRelativeLayout;
import transitions.Rotate3dAnimation;

import util.AlertBox;
import util.AppSettings;
import util.DrawableCache;
import util.Utils;

/**
 * Base for the app's screens. It holds the shared header, menu, loading bar, a single background
 * thread slot and the 3D flip transitions between activities. Layouts need a mainWrapper view and
 * a loadingbar view, and onStop casts mainWrapper to AnimatedRelativeLayout.
 */
public class BaseActivity extends Activity {

	/**
	 * Intent extra keys shared by the screens. The FeedItem itself is passed under its simple
	 * class name.
	 */
	public static final String INTENT_EXTRA_CATID = "categoryId";
	public static final String INTENT_FEED_VERSION = "version";
	public static final String INTENT_HEADER_TITLE = "header_title";
	public static final String INTENT_FEED_LIST_POS = "feedItemPosInList";
	public static final String INTENT_IS_ARCHIVED_ARTICLE = "is_archived";
	
	/** Cache lifetime in milliseconds (3 minutes) */
	public static final long UPDATE_INTERVAL = 180000L;

	/** Animation direction constants */
	public static final int LEFT_DIRECTION = 1;
	public static final int RIGHT_DIRECTION = 2;
	
	/** How long rotate animation lasts*/
	public static final Integer ROTATE_DURATION = 300;
	
	/** How long the animation of swiping card lasts*/
	public static final Integer CARD_SLIDE_DURATION = 500;
	
	/** Direction of current news article animation */
	public static int currentDirection = RIGHT_DIRECTION;
	private Rotate3dAnimation rotation;
	
	private Thread currentThread;
	
	/** Parent view of the activity, will be animated */
	public View mainWrapperView;
	
	/** Containing view of this activity which is being animated */
	public View animationHolderView;
		
	/** TextView <code>View</code> that holds the current date */
	protected TextView headerDateView;
	
	/** Header view of the current category */
	protected TextView headerTitleView;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSettings.initApp(this);
		
		DrawableCache.getInstance().cleanDiskCache();
		
		EasyTracker.getTracker().setContext(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		EasyTracker.getTracker().trackActivityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-arms the two-press exit, so a warning shown on an earlier visit cannot let a single
		// press quit.
		quit = false;
		
		if(headerDateView != null) {
			headerDateView.setText(Utils.getFormattedDate(getResources(), new Date(), false));
		}
		
		// Looked up here rather than in onCreate because subclasses call setContentView after
		// super.onCreate.
		mainWrapperView = findViewById(R.id.mainWrapper);
		animationHolderView = mainWrapperView;
		
		// A GotoNextActivity flip started from this screen. Coming back, the layout's
		// stopAnimationFlag is reset and the marker cleared.
		if(isRotateStarted) {
			(((AnimatedRelativeLayout) mainWrapperView)).stopAnimationFlag = false;
			isRotateStarted = false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		(((AnimatedRelativeLayout) mainWrapperView)).stopAnimationFlag = false;
		
		EasyTracker.getTracker().trackActivityStop(this);
	}
	
	private boolean quit = false;
	
	@Override
	public void onBackPressed() {
		// Only the last activity in the task asks for confirmation. Any other flips away and
		// finishes when the rotation ends.
		if(isTaskRoot()) {
			// first press only warns, second press exits
			if(!quit) {
				toast = Toast.makeText(this, getResources().getString(R.string.exit_msg), Toast.LENGTH_SHORT);
				toast.show();
				quit = true;
			} else {
				if(toast != null) {
					toast.cancel();
				}
				
				finish();
			}
		} else {
			// The pivot is the view centre; for example, a 480x800 view turns about (240, 400).
			float centerX = animationHolderView.getWidth() / 2.0f;
			float centerY = animationHolderView.getHeight() / 2.0f;
	
			// Turns from 0 to -90 degrees and holds the end state, so the card stays edge-on until
			// backPressAnimListener finishes the activity.
			rotation = new Rotate3dAnimation(0, -90, centerX, centerY, 310.0f, true);
			rotation.setDuration(ROTATE_DURATION.intValue());
			rotation.setFillAfter(true);
			rotation.setAnimationListener(new backPressAnimListener(this));
			animationHolderView.startAnimation(rotation);
		}
	}

	/**
	 * We override the <code>finish</code> method, we use this so we can make sure we are setting <b>no</b> transition overflow 
	 * when we switch from an activity to another.
	 * 
	 */
	@Override
	@SuppressLint("NewApi")
	public void finish() {
		super.finish();
		// Zero resources suppress the system transition, so only the rotation is seen. This also
		// applies to finishes started from the animation listener.
		overridePendingTransition(0, 0);
	}

	/**
	 * Interrupts any thread already held before storing the new one, so at most one background
	 * task is tracked. The argument is returned unchanged.
	 */
	protected Thread setCurrentThread(Thread currentThread) {
		if ((this.currentThread) != null) {
			stopCurrentThread();
		}
		
		this.currentThread = currentThread;
		
		return currentThread;
	}
	
	/**
	 * Resets the animation transition from none to rotation transition
	 */
	public void resetActivitiesTransition() {
		// A zero-length rotation without fill-after replaces any flip still held on the view, and
		// then the view is hidden.
		float centerX = animationHolderView.getWidth() / 2.0f;
		float centerY = animationHolderView.getHeight() / 2.0f;

		rotation = new Rotate3dAnimation(0, -90, centerX, centerY, 310.0f, true);
		rotation.setDuration(0);
		rotation.setFillAfter(false);
		
		animationHolderView.startAnimation(rotation);
		
		animationHolderView.setVisibility(View.GONE);
	}
	
	/**
	 * Stops current background thread
	 */
	protected void stopCurrentThread() {
		// interrupt() only raises the thread's interrupt flag. On success the reference is cleared
		// so that a new task can be stored.
		if (currentThread != null) {
			try {
				currentThread.interrupt();
				currentThread = null;
				Log.d(getClass().getSimpleName(), "Thread interrupted");
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Failed to interrupt thread", e);
			}
		}
	}

	public void showProgressDialog() {
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
	}

	public void hideProgressDialog() {
		findViewById(R.id.loadingbar).setVisibility(View.GONE);
	}
	
	private boolean shownAlertBox = false;

	public void showAlertDialog(int title, int message) {
		// At most one alert is shown at a time, and none while finishing. The flag is cleared only
		// in the Close button handler.
		if(!shownAlertBox && !isFinishing()) {
			shownAlertBox = true;
			
			AlertBox.showAlertWarning(this, getResources().getString(title), 
					getResources().getString(message), 
					getResources().getString(R.string.button_title_close), 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					shownAlertBox = false;
				}
			}, null);
		}
	}

	protected void setHeaderViewContent() {
		// Both views live inside the R.id.header layout, so this must run after setContentView.
		headerDateView = (TextView) findViewById(R.id.header).findViewById(R.id.today);
		headerTitleView = (TextView) findViewById(R.id.header).findViewById(R.id.headerTitle);
	}

	protected void setHeaderTitle(String title) {
		// Needs setHeaderViewContent to have run first.
		headerTitleView.setText(title);
	}
	
	/**
	 * Called when user touches header title. Overridden by child activities!
	 * 
	 * @param v - <code>View</code> touched
	 */
	public void onHeaderTitleClick(View v) {
	}
	
	/**
	 * Called when user touches the header logo. Redirects the user to {@link NewsFeed}. 
	 * 
	 * @param v - <code>View</code> touched
	 */
	public void onHeaderLogoClick(View v) {
		// Flips the current view away, then opens NewsFeed with no system transition.
		Intent intent = new Intent(this, NewsFeed.class);
		applyRotation(animationHolderView, 0.0f, -90.0f, new GotoNextActivity(intent), true);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basemenu, menu);
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsMenuClosed(android.view.Menu)
	 */
	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true. Anything else falls through to the platform default.
		boolean result = true; 
		
		switch (item.getItemId()) {
		case R.id.menu_feedpage: {
				Intent intent = new Intent(this, NewsFeed.class);
				applyRotation(animationHolderView, 0.0f, -90.0f, new GotoNextActivity(intent), true);
			}

			break;
		case R.id.menu_weather: {
				Intent intent = new Intent(this, WeatherActivity.class);
				applyRotation(animationHolderView, 0.0f, -90.0f, new GotoNextActivity(intent), true);
			}
			
			break;
		case R.id.menu_rates: {
				Intent intent = new Intent(this, ExchangeRateActivity.class);
				applyRotation(animationHolderView, 0.0f, -90.0f, new GotoNextActivity(intent), true);
			}
			
			break;	
		case R.id.menu_sections: {
				Intent intent = new Intent(this, CategoriesList.class);
				applyRotation(animationHolderView, 0.0f, -90.0f, new GotoNextActivity(intent), true);
			}
			
			break;
		case R.id.menu_archive: {
				Intent intent = new Intent(this, ArchivedFeedActivity.class);
				applyRotation(animationHolderView, 0.0f, -90.0f, new GotoNextActivity(intent), true);
			}
			
			break;
		case R.id.menu_settings: {
			AppSettings.showSettingsDialog(this);
		}
		
		break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Creates <code>Rotate3dAnimation</code> object and apply to the <code>View</code> with given parameters.
	 * <br />
	 * Using this method you can animate, but you're not automatically requesting parent <code>Intent<code/> go to.
	 * use this with <code>Animation.AnimationListener</code> to define what happens when this animation is done
	 * <br />
	 * 
	 * @see {@link BaseActivity.GotoNextActivity}
	 * @see {@link Rotate3dAnimation}
	 * 
	 * @param parentView - <code>View</code> that will be animated
	 * @param from - <i>degrees</i> - start angle to rotate from
	 * @param to - <i>degrees</i> - end angle to rotate to
	 * @param animListener - <code>Animation.AnimationListener</code> listen for animation events
	 * @param reset - reverse flag passed on to the <code>Rotate3dAnimation</code>
	 */
	public void applyRotation(View parentView, float from, float to, Animation.AnimationListener animListener, boolean reset) {
		float centerX = parentView.getWidth() / 2.0f;
		float centerY = parentView.getHeight() / 2.0f;

		rotation = new Rotate3dAnimation(from, to, centerX, centerY, 310.0f, reset);
		rotation.setDuration(ROTATE_DURATION.intValue());
		
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		
		if(animListener != null) {
			rotation.setAnimationListener(animListener);
		}
				
		// The new rotation restarts from its first frame, and any animation still running on the
		// view is cleared before it starts.
		rotation.reset();
		
		parentView.clearAnimation();
		parentView.startAnimation(rotation);
	}
	
	protected String getFeedTitle(int categoryId) {
		// The id and name arrays are parallel: the name at the index of the matching id is used.
		// An unknown id gives an empty title.
		int[] allCatIds = getResources().getIntArray(R.array.feedCategoryIDs);
		String title = "";
		
		for(int i = 0; i < allCatIds.length; ++i) {
			if(allCatIds[i] == categoryId) {
				title = getResources().getStringArray(R.array.feedCategoryNames)[i];
				break;
			}
		}
		
		return title;
	}

	protected void setHeaderTitleByCatId(int currentCategoryId) {
		setHeaderTitle(getFeedTitle(currentCategoryId));
	}

	/**
	 * Opens the article of a given <code>FeedItem</code> in {@link NewsDetails}.
	 * @see NewsApp
	 * @see FeedItem
	 * 
	 * @param article - <code>FeedItem</code> to load content from
	 * @param posInList - position of the item in the feed list
	 * @param animHolderView - <code>View</code> that will be animated
	 * @param parentCategoryId - category id of the parent activity, addressed by <code>int</code>
	 * @param isArchivedArticle - whether the article comes from the archive
	 * @param animationDirection - {@link #LEFT_DIRECTION} or {@link #RIGHT_DIRECTION}
	 */
	protected void showFeedItemArticle(FeedItem article, int posInList, View animHolderView, final int parentCategoryId,	boolean isArchivedArticle, int animationDirection) {
		Intent intent = new Intent(this, NewsDetails.class);
		intent.putExtra(FeedItem.class.getSimpleName(), article);
		// headerTitleView must already be set by setHeaderViewContent.
		intent.putExtra(INTENT_HEADER_TITLE, headerTitleView.getText());
		intent.putExtra(INTENT_FEED_LIST_POS, posInList);
		intent.putExtra(INTENT_EXTRA_CATID, parentCategoryId);
		// Sends the category's current feed version. NewsApp bumps it each time a feed is stored
		// for that category, and it is 0 if none has been stored.
		intent.putExtra(INTENT_FEED_VERSION,	((NewsApp) getApplicationContext()).getFeedVersion(parentCategoryId));
		// Articles opened from the archive screen are always marked archived, whatever the flag
		// says.
		intent.putExtra(INTENT_IS_ARCHIVED_ARTICLE,	(this instanceof ArchivedFeedActivity || isArchivedArticle));
		
		// LEFT_DIRECTION flips to +90 degrees and is stored in the static currentDirection. Any
		// other value flips to -90.
		int degrees = -90;
		
		if (animationDirection == LEFT_DIRECTION) {
			degrees = 90;
			currentDirection = LEFT_DIRECTION;
		}
		
		applyRotation(animHolderView, 0.0f, degrees, new GotoNextActivity(intent), true);
	}
	
	/*
	 * --- Feed methods
	 */
	/* background thread to handle feed parsing */
	protected class FeedParserThread extends Thread implements Runnable {

		private int categoryId;
		private Handler handler;

		/**
		 * Starts itself in the constructor, so the thread is already running when downloadFeed
		 * stores it. It posts what=1 with the Feed as obj, or what=-1 on any exception.
		 */
		public FeedParserThread(int categoryId, Handler handler) {
			this.categoryId = categoryId;
			this.handler = handler;
			start();
		}
		
		@Override
		public void run() {
			try {
				Feed feed = new NewsFeedProvider(BaseActivity.this.getResources(), this.categoryId, 20).obtainData();
				handler.sendMessage(handler.obtainMessage(1, feed));
			} catch (Exception e) {
				Log.e(getClass().toString(), "Error getting feed");
				handler.sendEmptyMessage(-1);
			}
		}
	}
	
	protected void downloadFeed(int categoryId, Handler handler) {
		showProgressDialog();
		setCurrentThread(new FeedParserThread(categoryId, handler));
	}
	
	protected class BaseFeedDownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what=1 carries a Feed, which is cached per category and stamped with the current
			// time under LAST_UPDATED plus the category id. A null Feed is ignored. Any other code
			// shows the download error alert.
			if (msg.what == 1) {
				Feed myFeed = (Feed) msg.obj;
				if (null != myFeed) {
					((NewsApp)getApplicationContext()).addFeedForCat(myFeed.getCategoryId(), myFeed);
					AppSettings.setLastUpdated(BaseActivity.this, System.currentTimeMillis(), AppSettings.LAST_UPDATED + myFeed.getCategoryId());
				}
			} else {
				showAlertDialog(R.string.title_error, R.string.message_downloaderror);
			}
		}
	};
	/*
	 * --- end of feed methods
	 * */
	
	/*
	 * rotation animation listeners 		
	 */
	
	private Toast toast;
	
	/**
	 * Set when a GotoNextActivity flip starts and cleared in onResume.
	 */
	protected boolean isRotateStarted = false;

	/**
	 * Helper animation listener used for starting subsequent activity. 
	 * To be used in conjunction with {@link applyRotation} for chaining
	 * new activities. Implementors have to provide <code>Intent</code> to 
	 * one of {@link BaseActivity} subclasses.
	 * 
	 *
	 */
	protected final class GotoNextActivity implements Animation.AnimationListener {

		private Intent i;

		public GotoNextActivity(Intent i) {
			this.i = i;
		}

		/**
		 * Opens the next activity with no system transition. This activity is not finished and
		 * stays on the back stack.
		 */
		public void onAnimationEnd(Animation animation) {
			startActivity(i);

			overridePendingTransition(0, 0);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			isRotateStarted = true;
		}
	}
	
	/**
	 * Animation listener used when finishing current activity.
	 * Will rotate away from the screen and apply <code>GONE</code> visibility to the parents area (flip card)
	 */
	protected final class backPressAnimListener implements Animation.AnimationListener {
		
		private Activity tActivity;
		
		public backPressAnimListener(Activity targetActivity) {
			tActivity = targetActivity;
		}

		/**
		 * Runs once the rotation ends. It hides the flipped card and finishes, and the overridden
		 * finish() adds no transition.
		 */
		public void onAnimationEnd(Animation animation) {
			tActivity.findViewById(R.id.mainWrapper).setVisibility(View.GONE);
			
			tActivity.finish();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
	/*
	 * rotation animation listeners ends 		
	 */

	protected void trackPageView(String currPage) {
		// The page path is lowercased, with spaces turned into dashes; for example, "Top News"
		// becomes "/top-news".
		EasyTracker.getTracker().trackPageView("/"+currPage.replace(" ", "-").toLowerCase());
	}

}
