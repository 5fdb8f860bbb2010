/*
 * Robolectric tests of the article archive. Saving from an article stores a database row and
 * copies its images into the archive storage, and this also works for the only article of a feed.
 * The archive screen lists saved articles after a restart, opens them with save disabled, and
 * deletes one after confirmation. The ArchivedFeedDBManager singleton is cleared before each test,
 * and the database file vestiArchived.db is read directly to count rows.
 */
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import feed.ArchivedFeedDBManager;
import feed.Feed;
import feed.FeedItem;
import feed.LocalFeedItem;
import feed.NewsFeedProvider;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import util.Utils;

import vesti.bg.ArchivedFeedActivity;
import vesti.bg.NewsDetails;
import vesti.bg.NewsFeed;
import vesti.bg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArchiveJobsTest extends AppTestCase {

	/** A new start of the app: the archive is opened again from this application's database. */
	static void restartArchive() throws Exception {
		// Reflection clears the private static instance so the next getInstance builds a new
		// manager, as a fresh app start would.
		Field instance = ArchivedFeedDBManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	public void openArchive() throws Exception {
		// Without this reset, a manager built for an earlier test's application would be reused.
		restartArchive();
	}

	private int rows(String articleId) {
		// A separate read-only connection counts what was written to the database file,
		// independent of the manager's state.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("vestiArchived.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select count(*) from feed where id = ?", new String[] { articleId })) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void saveStoresTheArticleAndCopiesItsImages() throws Exception {
		NewsFeed feed = start(NewsFeed.class, new Intent());
		loaded(feed);
		ListView list = (ListView) feed.findViewById(R.id.feedListView);
		// Position 1 is the second article of the start page, whose row is later counted under id
		// 5102.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = flipped(feed);
		NewsDetails article = start(NewsDetails.class, open);
		// Saving waits for the big image to show, so its file is there to be copied.
		idleUntil(() -> ((ImageView) article.findViewById(R.id.articleImageBig)).getDrawable() != null);
		View save = article.findViewById(R.id.article_cmd_save);
		assertTrue(save.isEnabled());
		save.performClick();
		assertEquals(article.getString(R.string.toast_archive_saved), ShadowToast.getTextOfLatestToast());
		// Save disables itself after success, and the button is also disabled when the same
		// article is opened again.
		assertFalse(save.isEnabled());
		assertEquals(1, rows("5102"));
		FeedItem item = (FeedItem) open.getSerializableExtra("FeedItem");
		// The copy is named by getFileNamefromURL with the "image_" prefix and the MD5 of the URL,
		// so the test derives the same name. The copy runs in the background, hence the wait.
		File copy = new File(ArchivedFeedDBManager.getInstance(app).getStorageDirectory(), Utils.getFileNamefromURL("image_", item.getBodyImageUrl()));
		idleUntil(copy::exists);

		NewsDetails reopened = start(NewsDetails.class, open);
		assertFalse(reopened.findViewById(R.id.article_cmd_save).isEnabled());
	}

	@Test
	public void saveWorksOnTheOnlyArticleOfAFeed() throws Exception {
		// Category 1030 has a single article, so the one at position 0 has no neighbours.
		NewsFeed feed = start(NewsFeed.class, new Intent().putExtra("categoryId", 1030));
		loaded(feed);
		ListView list = (ListView) feed.findViewById(R.id.feedListView);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		NewsDetails article = start(NewsDetails.class, flipped(feed));
		View save = article.findViewById(R.id.article_cmd_save);
		save.performClick();
		assertEquals(article.getString(R.string.toast_archive_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(save.isEnabled());
		assertEquals(1, rows("103001"));
	}

	@Test
	public void archiveListsSavedArticlesAfterRestartOpensAndDeletesThem() throws Exception {
		ArchivedFeedActivity empty = start(ArchivedFeedActivity.class, new Intent());
		// With nothing saved, the blank wrapper shows the empty-archive title instead of a list.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.blankWrapper).getVisibility());
		assertEquals(empty.getString(R.string.blank_archived_feed), text(empty, R.id.blankTitle));

		// Articles are added through the manager with no screen; the count of two checked later
		// relies on category 62 having at least two items.
		Feed feed = new NewsFeedProvider(app.getResources(), 62, 20).obtainData();
		ArchivedFeedDBManager.getInstance(app).addFeedItem(feed.getItem(0));
		ArchivedFeedDBManager.getInstance(app).addFeedItem(feed.getItem(1));
		// The manager is rebuilt so the screen reads the list back from the database rather than
		// from memory.
		restartArchive();
		ArchivedFeedActivity archive = start(ArchivedFeedActivity.class, new Intent());
		ListView list = (ListView) archive.findViewById(R.id.feedListView);
		assertEquals(2, list.getCount());
		assertEquals("Срещата на върха завърши със споразумение", text(list.getChildAt(0), R.id.feedlititle));
		File thumbnail = new File(ArchivedFeedDBManager.getInstance(app).getStorageDirectory(), Utils.getFileNamefromURL("image_", feed.getItem(0).getSmallTmbUrl()));
		idleUntil(thumbnail::exists);
		// A reloaded item gives stored file names instead of URLs: the thumbnail name matches the
		// copied file, and the body image name is derived the same way.
		LocalFeedItem reloaded = (LocalFeedItem) ArchivedFeedDBManager.getInstance(app).getFeed().getItem(0);
		assertEquals(thumbnail.getName(), reloaded.getSmallThumbnailFile());
		assertEquals(Utils.getFileNamefromURL("image_", feed.getItem(0).getBodyImageUrl()), reloaded.getBodyImageFile());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = flipped(archive);
		// The archive marks the intent with is_archived, and the article opened from it has save
		// disabled.
		assertTrue(open.getBooleanExtra("is_archived", false));
		NewsDetails article = start(NewsDetails.class, open);
		assertEquals("Изборите в Европа: резултатите", text(article, R.id.title));
		assertFalse(article.findViewById(R.id.article_cmd_save).isEnabled());

		// A long click asks for confirmation. The negative button keeps both rows; the positive
		// one removes row 0, its database row for article 6201 and, in the background, its
		// thumbnail file.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// idle(10) lets the main looper run the list update that the button click posted.
		idle(10);
		assertEquals(2, list.getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(1, list.getCount());
		assertEquals(0, rows("6201"));
		idleUntil(() -> !thumbnail.exists());
	}
}
