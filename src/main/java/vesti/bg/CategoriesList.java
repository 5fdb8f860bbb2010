/*
 * Shows the news categories in a grid and opens the news feed for the tapped one. The grid is
 * filled from CategoriesAdapter in onCreate. A tap reads the category id from the adapter and
 * passes it to NewsFeed under INTENT_EXTRA_CATID, after a rotation animation. The options menu is
 * the shared base menu minus the entries that make no sense on this page.
 */
package vesti.bg;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import widget.CategoriesAdapter;

public class CategoriesList extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private CategoriesAdapter catAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories);
		
		setHeaderViewContent();
		setHeaderTitle(getResources().getString(R.string.feedbrowser_categories));

		GridView catGridView = (GridView) findViewById(R.id.feedSelector);
		catAdapter = new CategoriesAdapter(R.layout.categoriesviewitem, getLayoutInflater(), getResources());
		catAdapter.initCatArrayList();
		catGridView.setAdapter(catAdapter);
		catGridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		trackPageView("categories");
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View views, int position,
			long id) {
		// The adapter's tag for the tapped position is taken as the category id; a tag that is not
		// an Integer would throw ClassCastException here.
		int categoryId = ((Integer)catAdapter.getItemTag(position)).intValue();
		
		Intent intent = new Intent(this, NewsFeed.class);
		intent.putExtra(BaseActivity.INTENT_EXTRA_CATID, categoryId);
		
		// mainWrapperView is set in BaseActivity.onResume; NewsFeed is started only when the -90
		// degree rotation ends.
		applyRotation(mainWrapperView, 0.0f, -90.0f, new GotoNextActivity(intent), true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops this page's own entry, settings and refresh from the inflated base menu.
		menu.removeItem(R.id.menu_sections);
		menu.removeItem(R.id.menu_settings);
		menu.removeItem(R.id.menu_refresh);
    	return true;
	}


}
