/*
 * Shows the archived feed items held by ArchivedFeedDBManager in the NewsFeed cover flow and list
 * views, and shows a blank message instead when there are none. The feed is reloaded from the
 * database in onStart and when the refresh menu item is chosen. A long press on an item opens a
 * confirmation dialog; a confirmed delete removes the item through the database manager, then
 * refreshes both adapters and the empty state.
 */
package vesti.bg;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import feed.ArchivedFeedDBManager;
import feed.FeedItem;

import util.AlertBox;
import util.AppSettings;

public class ArchivedFeedActivity extends NewsFeed implements AdapterView.OnItemLongClickListener {

	private View blankWrapper;
	private TextView blankTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHeaderTitle(this.getResources().getString(R.string.archived_articles_header));
		this.feedCoverFlow.setOnItemLongClickListener(this);
		this.feedListView.setOnItemLongClickListener(this);
		this.blankWrapper = this.findViewById(R.id.blankWrapper);
		this.blankTitle = (TextView) this.findViewById(R.id.blankTitle);
	}

	/**
	 * Loads the archive and either shows the blank view or feeds both adapters. With an empty
	 * archive, currentFeedView is still set to the list view even though the list is hidden.
	 */
	private void setFeedView() {
		this.currentFeed = ArchivedFeedDBManager.getInstance(this).getFeed();
		if (this.currentFeed.getCount() <= 0) {
			this.showBlankView();
			this.currentFeedView = this.feedListView;
		} else {
			this.blankWrapper.setVisibility(View.GONE);
			this.setFeedViewMode(AppSettings.getFeedViewMode(this), false);
			// Both adapters get the same feed, so the cover flow and the list show the same items.
			this.feedCoverFlowAdapter.setFeed(this.currentFeed);
			this.feedListAdapter.setFeed(this.currentFeed);
		}
	}

	private void showBlankView() {
		this.findViewById(R.id.feedListViewWrapper).setVisibility(View.GONE);
		this.findViewById(R.id.feedCoverFlow).setVisibility(View.GONE);
		this.blankWrapper.setVisibility(View.VISIBLE);
		this.blankTitle.setText(this.getResources().getString(R.string.blank_archived_feed));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// The feed is loaded before the superclass onStart runs, so currentFeed and the adapters
		// are already set when it does.
		this.setFeedView();
		super.onStart();
		// The current view is made visible only for a non-empty archive; otherwise the blank view
		// shown by setFeedView stays on screen.
		if (this.currentFeed.getCount() > 0) {
			this.setVisCurrentFeedView(View.VISIBLE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Removes the archive entry from the menu built by the superclass.
		menu.removeItem(R.id.menu_archive);
		return true;
	}

	private void deleteArchivedItem(final FeedItem item) {
		AlertBox.showAlertDialog(
				this,
				this.getResources().getString(R.string.dialog_title_archive_delete),
				this.getResources().getString(R.string.message_archive_delete),
				this.getResources().getString(R.string.button_yes),
				new DialogInterface.OnClickListener() {

					/*
					 * (non-Javadoc)
					 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The adapters are refreshed only when the database reports that the
						// removal succeeded. The emptiness check that follows reads currentFeed
						// after the removal.
						if (ArchivedFeedDBManager.getInstance(ArchivedFeedActivity.this).removeFeedItem(item)) {
							ArchivedFeedActivity.this.feedCoverFlowAdapter.notifyDataSetChanged();
							ArchivedFeedActivity.this.feedListAdapter.notifyDataSetChanged();
							if (ArchivedFeedActivity.this.currentFeed.getCount() == 0) {
								ArchivedFeedActivity.this.currentFeedHolderView.setVisibility(View.GONE);
								ArchivedFeedActivity.this.showBlankView();
							} else {
								// After a deletion the cover flow jumps to the position the
								// adapter reports as its first item.
								ArchivedFeedActivity.this.feedCoverFlow.setSelection(ArchivedFeedActivity.this.feedCoverFlowAdapter
										.getFirstItemPosition());
							}
						}
					}
				},
				this.getResources().getString(R.string.button_no),
				new DialogInterface.OnClickListener() {

					/*
					 * (non-Javadoc)
					 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
					 */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, null);
	}

	@Override
	public void onHeaderTitleClick(View v) {
		// do nothing - no title click management
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int,
	 * long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		if (this.currentFeedView == this.feedCoverFlow) {
			// In the cover flow, only a long press on the item that is already selected deletes
			// anything. getRealItemPosition turns the adapter position into an index in the feed.
			if (this.currentFeed.getCount() > 0 && parent.getSelectedItemPosition() == position) {
				FeedItem selectedItem = this.currentFeed.getItem(this.feedCoverFlowAdapter.getRealItemPosition(position));
				this.deleteArchivedItem(selectedItem);
			}
		} else {
			// List rows come straight from the adapter as FeedItem objects, so no mapping is
			// needed.
			this.deleteArchivedItem((FeedItem) parent.getItemAtPosition(position));
		}
		// The long click is always consumed, even when nothing is offered for deletion.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh reloads the archive from the database and rebuilds the view.
			this.setFeedView();
			ret = true;
			break;
		default:
			// All other menu items fall through to NewsFeed.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}
