/*
 * Shows one news category either as a cover flow of cards or as a list, with both views fed by the
 * same Feed held in currentFeed. onCreate builds both widgets, their adapters and their click
 * listeners. onStart reads the category from the intent and applies the saved view mode, then
 * either reuses the application's cached feed while it is still fresh or starts a download whose
 * result arrives in FeedDownloadHandler. Both paths give the feed to both adapters, select a card
 * and show the active holder view. ArchivedFeedActivity instances skip loading, refresh and the
 * home-category shortcuts.
 */
package vesti.bg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import feed.Feed;
import feed.FeedItem;

import transitions.AnimatedImageView;

import util.AppSettings;
import util.Utils;

import widget.CoverFlowGallery;
import widget.FeedImageAdapter;
import widget.FeedListAdapter;

public class NewsFeed extends BaseActivity{

	protected CoverFlowGallery feedCoverFlow;
	protected ListView feedListView;
	private View feedListViewWrapper;
	/**
	 * Compared against feedCoverFlow throughout to tell whether card mode is active; it is set
	 * only by setFeedViewMode.
	 */
	protected View currentFeedView;
	/**
	 * This is the view that gets shown or hidden: the cover flow itself in card mode, and the
	 * list's wrapper in list mode.
	 */
	protected View currentFeedHolderView;
	
	protected FeedListAdapter feedListAdapter;
	protected FeedImageAdapter feedCoverFlowAdapter;		
	protected FeedDownloadHandler feedDownloadHandler;

	/**
	 * Starts as the first entry of feedCategoryIDs and can be replaced in onStart by the intent
	 * extra.
	 */
	protected int categoryId;
	/**
	 * Stays null until a fresh cache hit or a successful download; the click listeners dereference
	 * it.
	 */
	protected Feed currentFeed; 
	
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
    	// Created before onStart runs, because onStart may pass it to downloadFeed.
    	feedDownloadHandler = new FeedDownloadHandler();            
		
        setContentView(R.layout.main);        
        this.setHeaderViewContent();
        
        feedListView =(ListView) this.findViewById(R.id.feedListView);
        feedListAdapter = new FeedListAdapter(this);
		feedListView.setAdapter(feedListAdapter);		
		feedListViewWrapper = this.findViewById(R.id.feedListViewWrapper);
		feedListView.setOnItemClickListener(new FeedListClickListener());
		
		feedCoverFlow =(CoverFlowGallery) this.findViewById(R.id.feedCoverFlow);
		feedCoverFlow.setScrollMaxDistance(Utils.getPixelForDp(30, NewsFeed.this));
		
		feedCoverFlowAdapter = new FeedImageAdapter(NewsFeed.this, false);
		feedCoverFlow.setAnimationDuration(CARD_SLIDE_DURATION);	        
        feedCoverFlow.setAdapter(feedCoverFlowAdapter);	        
        // The spacing is the negated pixel value of 80dp, which pulls adjacent cards toward each
        // other.
        feedCoverFlow.setSpacing(Utils.getPixelForDp(80, NewsFeed.this)*(-1));
        feedCoverFlow.setOnItemClickListener(new CoverFlowClickListener());       
        
        categoryId = getResources().getIntArray(R.array.feedCategoryIDs)[0];	  
        
        feedListView.setDrawingCacheEnabled(false);
    }
    
    
    ///--------------------//
    /// ACTIVITY LIFE CYCLE
    ///--------------------//
    
	@Override
	protected void onStart() {
		// This runs before super.onStart. If the intent lacks the extra, the current categoryId is
		// kept as the default.
		if(getIntent()!= null) categoryId = getIntent().getIntExtra(INTENT_EXTRA_CATID, categoryId);
		super.onStart();
        
    	//1. SET FEED VIEW MODE
		if(!(this instanceof ArchivedFeedActivity)) {
	        // Passing false means this is not a user mode change, so no animation stop flags are
	        // set.
	        setFeedViewMode(AppSettings.getFeedViewMode(NewsFeed.this), false);
		    
		    //2. INITIALIZE WIDGET CONTENT, OR DOWNLOAD IF THE CACHED FEED IS MISSING OR OLDER THAN 3 MINUTES
            currentFeed = (getApplicationContext() != null) ? ((NewsApp)getApplicationContext()).getFeedByCat(Integer.valueOf(categoryId)) : null;
            // The cache is used only if the category's last-update time, stored under LAST_UPDATED
            // plus the id, is later than now minus UPDATE_INTERVAL. For example, with an interval
            // of 180000 ms and a last update 100000 ms ago, now minus 180000 is earlier than now
            // minus 100000, so the cached feed is shown.
            if(currentFeed != null && System.currentTimeMillis() - UPDATE_INTERVAL < AppSettings.getLastUpdated(NewsFeed.this, AppSettings.LAST_UPDATED + categoryId)){
				feedCoverFlowAdapter.setFeed(currentFeed);
				feedListAdapter.setFeed(currentFeed);
				
				int selPos = feedCoverFlow.getSelectedItemPosition();
				// This keeps the card selected across a restart. A position of 0 or below falls
				// back to the adapter's first item position.
				if(selPos <= 0) selPos = feedCoverFlowAdapter.getFirstItemPosition();
					
				feedCoverFlow.setSelection(selPos);
				setHeaderTitleByCatId(currentFeed.getCategoryId());
				setVisCurrentFeedView(View.VISIBLE);
            }
            else {
            	this.downloadFeed(categoryId, feedDownloadHandler);
            }
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// When the activity stops in card mode, this clears the selected card's stop flag and
		// recycles the adapter.
		if(currentFeedView == feedCoverFlow && feedCoverFlow.getSelectedView() != null) {			
			((AnimatedImageView)feedCoverFlow.getSelectedView()).stopAnimationFlag = false;
			feedCoverFlowAdapter.recycle();
		}
	}

	@Override
	protected void onResume() {
		// Undoes the disabling done by CoverFlowClickListener when it opens an article.
		if(currentFeedView == feedCoverFlow) currentFeedView.setEnabled(true);
		
		// After a rotation started from this screen, this resets isRotateStarted and redraws the
		// cards.
		if(currentFeedView == feedCoverFlow && feedCoverFlow.getSelectedView() != null 
			&& currentFeed!=null && isRotateStarted ){				
				((AnimatedImageView)feedCoverFlow.getSelectedView()).stopAnimationFlag = false;
				isRotateStarted = false;
				
				feedCoverFlowAdapter.notifyDataSetChanged();
			}
		
		if(!(this instanceof ArchivedFeedActivity)) trackPageView("cat-" + getFeedTitle(categoryId) + "/" + categoryId);
		else trackPageView("ArchivedArticlesList");
		
		super.onResume();
	}
	
	
	
	///-------------------------------------------------------//
		///       GLOBAL APPICATION UI CONTROL METHODS
		///-------------------------------------------------------//
	
		
	@Override
	public void onHeaderLogoClick(View anchor) {
		// On the first (home) category, the logo reloads the feed instead of running the base
		// navigation.
		if(categoryId == getResources().getIntArray(R.array.feedCategoryIDs)[0]
		   && !(NewsFeed.this instanceof ArchivedFeedActivity)) downloadFeed(categoryId, feedDownloadHandler);
		else super.onHeaderLogoClick(anchor);
	}
	
	
	/**
	 * The method only hides the view that is not in use. The chosen holder becomes visible later
	 * through setVisCurrentFeedView. When byChangeView is true in card mode, it stops the selected
	 * card's animation, or sets the global stop flag if no card is selected.
	 */
	public void setFeedViewMode(int mode, boolean byChangeView){
		// FEEDVIEWMODE_CARD is the card (cover flow) view, anything else the list view
		if(mode == AppSettings.FEEDVIEWMODE_CARD){
			feedListViewWrapper.setVisibility(View.GONE);
			
			currentFeedView = feedCoverFlow;
			currentFeedHolderView = feedCoverFlow;
			
			if(byChangeView && currentFeed != null && feedCoverFlow.getSelectedView() != null) {
				((AnimatedImageView)feedCoverFlow.getSelectedView()).stopAnimationFlag = true;
			}
			else if(byChangeView) AnimatedImageView.globalStopFlag = true;
		}		
		else {
			feedCoverFlow.setVisibility(View.GONE);
			
			currentFeedView = feedListView;
			currentFeedHolderView = feedListViewWrapper;
		}
	}
	
	public void setVisCurrentFeedView(int visibility){
		currentFeedHolderView.setVisibility(visibility);
	}

	
	///-------------------------------------------------------//
	/// OVERRIDEN UI EVENT HANDLING
	///-------------------------------------------------------//
	
	@Override
	public void onHeaderTitleClick(View anchor) {
		Intent showCategoriesList = new Intent(this, CategoriesList.class);		
		
		if(currentFeedView == feedCoverFlow && feedCoverFlow.getSelectedView() != null) animationHolderView = feedCoverFlow.getSelectedView();
		else animationHolderView = mainWrapperView;
    	// Rotates the anchor from 0 to -90 degrees, and GotoNextActivity then opens
    	// CategoriesList.
    	applyRotation(animationHolderView, 0, -90, new GotoNextActivity( showCategoriesList), true);	    	
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	// On the home category, the entry for going to the feed page is removed from the menu.
    	if(categoryId == getResources().getIntArray(R.array.feedCategoryIDs)[0]
    	   && !(NewsFeed.this instanceof ArchivedFeedActivity)) menu.removeItem(R.id.menu_feedpage);
    	
    	return true;
    }
	    
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean retval = true;  
	    	// Any menu choice stops the selected card's animation and records the anchor view for
	    	// the base class's transitions.
	    	if(currentFeedView == feedCoverFlow && feedCoverFlow.getSelectedView() != null) {
	    		((AnimatedImageView)feedCoverFlow.getSelectedView()).stopAnimationFlag = true;
	    		animationHolderView = feedCoverFlow.getSelectedView();
	    	}
			else animationHolderView = mainWrapperView;
	    	
	    	if(item.getItemId() == R.id.menu_refresh && !(NewsFeed.this instanceof ArchivedFeedActivity)) {
	    		this.downloadFeed(categoryId, feedDownloadHandler);
			} 
	    	else retval = super.onOptionsItemSelected(item); 	    	
			return retval;
	    }
	    
	    @Override
		public void onBackPressed() {
	    	// Sets the anchor view before the base back handling, which may animate it.
	    	if(currentFeedView == feedCoverFlow && feedCoverFlow.getSelectedView() != null) { 
	    		animationHolderView = feedCoverFlow.getSelectedView();
	    	}
			else animationHolderView = mainWrapperView;
			
	    	super.onBackPressed();
		}
	    
    ////-------------------------//
    /// UI EVENTS I ADAPTERS
    ////-------------------------//
    
    /**
     * FEED DOWNLOAD HANDLER UI EVENTS
     */
    private class FeedDownloadHandler extends BaseFeedDownloadHandler{		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);						
			// Only a what value of 1 loads the feed, and it is re-read for whatever categoryId is
			// current when the message arrives. Every other code just dismisses the dialog at the
			// end.
			if(msg.what == 1){
				currentFeed = (getApplicationContext() != null) ? ((NewsApp)getApplicationContext()).getFeedByCat(Integer.valueOf(NewsFeed.this.categoryId) ) : null;
				if(currentFeed != null){    				
					feedCoverFlowAdapter.setFeed(currentFeed);
					feedListAdapter.setFeed(currentFeed);
											
					// Unlike onStart, a fresh download always selects the first item.
					feedCoverFlow.setSelection(feedCoverFlowAdapter.getFirstItemPosition());
					setHeaderTitleByCatId(currentFeed.getCategoryId());
					setVisCurrentFeedView(View.VISIBLE);
				}    			
    		}
    		hideProgressDialog();
		}
    }	
	

    /**
     * Handling click events on feed items in the listview
     */
    class FeedListClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {	
			// A list position is used directly as the feed item index.
			FeedItem currentItem = currentFeed.getItem(position);
			showFeedItemArticle(currentItem, position, mainWrapperView, categoryId, false, RIGHT_DIRECTION);
		}
    }

    
    
    /**
     * Handling click events on items in the cover flow
     */
    class CoverFlowClickListener implements AdapterView.OnItemClickListener{
		
    	@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// only the currently selected card opens the article
    		if(parent.getSelectedItemPosition() == position){
    			// Cover flow positions are translated through getRealItemPosition before indexing
    			// the feed.
    			FeedItem currentItem = currentFeed.getItem( feedCoverFlowAdapter.getRealItemPosition(position) );
				
				// Disabled to block repeated taps while the article opens; onResume enables it
				// again.
				feedCoverFlow.setEnabled(false);
				
				showFeedItemArticle(currentItem, feedCoverFlowAdapter.getRealItemPosition(position), v, categoryId, false, RIGHT_DIRECTION);
			}
		}
    }
    
   
    
}
