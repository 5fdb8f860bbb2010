/*
 * Keeps archived articles in a SQLite table and mirrors them in an in-memory EditableFeed, which
 * is filled from the table once, when the single instance is built. Adding inserts the row first.
 * Only if that succeeds does it add a LocalFeedItem to the feed and copy the item's cached images
 * into the storage directory on a new thread. Removing deletes the row, drops the item from the
 * feed and deletes those copies on a new thread. Every path derives file names through
 * archiveFileName, so loading, copying and deleting agree on where each copy lives.
 */
package feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;

import util.DrawableCache;
import util.Utils;

import vesti.bg.R;

public class ArchivedFeedDBManager {
	
	/**
	 * Built by the first getInstance call; later calls return it and ignore their own context.
	 */
	private static ArchivedFeedDBManager instance;
	
	private static final String DATABASE_NAME = "vestiArchived.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "feed";
	/**
	 * Placeholders 1 to 9 follow the column order of the table created in OpenHelper, and
	 * insertFeedItem binds them in that same order.
	 */
	private static final String INSERT = "insert into "
		    + TABLE_NAME + "(id, title, excerpt, body, linkurl, thumbnailurl, bodyimageurl, small_thumbnail_url, created) values (?,?,?,?,?,?,?,?,?)";
	private static final String DELETE = "delete from "
		    + TABLE_NAME + " where id = ?";
	
	/**
	 * Holds one item per stored row; addFeedItem and removeFeedItem update it together with the
	 * table.
	 */
	private EditableFeed feed;
	
	private Context context;
	private SQLiteDatabase db;
	private SQLiteStatement insertStmt;
	private SQLiteStatement deleteStmt;
	
	/**
	 * The database must be open before the two statements compile, and the title is set before
	 * loadFeedItems fills the feed.
	 */
	private ArchivedFeedDBManager(Context context) {
	    feed = new EditableFeed();
		this.context = context;
	    OpenHelper openHelper = new OpenHelper(this.context);
	    this.db = openHelper.getWritableDatabase();
	    this.insertStmt = this.db.compileStatement(INSERT);
	    this.deleteStmt = this.db.compileStatement(DELETE);
		feed.setFeedTitle(context.getResources().getString(R.string.menu_title_archives));
		loadFeedItems();
	}
	
	public static final ArchivedFeedDBManager getInstance(Context context) {
		if(instance == null) {
			instance = new ArchivedFeedDBManager(context);
		}
		return instance;
	}
	
	private void loadFeedItems() {
		// A null column list returns every column in table order, so indices 0 to 8 below match id
		// through created.
		Cursor cursor = this.db.query(TABLE_NAME, null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				LocalFeedItem item = new LocalFeedItem();
				item.setArticleId(cursor.getString(0));
				item.setTitle(cursor.getString(1));
				item.setExcerpt(cursor.getString(2));
				item.setBody(cursor.getString(3));
				item.setLinkUrl(cursor.getString(4));
				item.setThumbnailUrl(cursor.getString(5));
				item.setBodyImageUrl(cursor.getString(6));
				item.setSmallTmbUrl(cursor.getString(7));
				// Created is held as epoch milliseconds, the value insertFeedItem writes with
				// getTime.
				item.setCreated(new Date(cursor.getLong(8)));
				// A missing URL is stored as an empty string, which FeedItem turns back into null,
				// so no file name is set. Otherwise each name points at the copy made when the item
				// was archived.
				item.setThumbnailFile(archiveFileName(item.getThumbnailUrl()));
				item.setBodyImageFile(archiveFileName(item.getBodyImageUrl()));
				item.setSmallThumbnailFile(archiveFileName(item.getSmallTmbUrl()));
				feed.addItem(item);
			} while (cursor.moveToNext());
		}
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
	}
	
    /**
     * Binds all nine values again on each call, since the compiled statement is shared, and
     * reports success when executeInsert returns a row id other than -1.
     */
    private boolean insertFeedItem(FeedItem item) {
        this.insertStmt.bindString(1, item.getArticleId());
        this.insertStmt.bindString(2, item.getTitle());
        this.insertStmt.bindString(3, item.getExcerpt());
        this.insertStmt.bindString(4, item.getBody());
        this.insertStmt.bindString(5, item.getLinkUrl().toString());
        // Absent image URLs are written as empty strings so every column gets a value.
        this.insertStmt.bindString(6, item.getThumbnailUrl() != null ? item.getThumbnailUrl().toString() : "");
        this.insertStmt.bindString(7, item.getBodyImageUrl() != null ? item.getBodyImageUrl().toString() : "");
        this.insertStmt.bindString(8, item.getSmallTmbUrl() != null ? item.getSmallTmbUrl().toString() : "");
        this.insertStmt.bindLong(9, item.getCreated().getTime());
        long rowID = this.insertStmt.executeInsert();
        return rowID != -1;
    }

    /**
     * Uses a folder named after the package on external storage when that storage is mounted,
     * creating the folder if it does not exist, and falls back to the app's internal files
     * directory otherwise.
     */
    public File getStorageDirectory() {
    	File filedir;
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    		filedir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
    		if(!filedir.exists()) {
    			filedir.mkdir();
    		}
    	}
    	else {
    		filedir = context.getFilesDir();
    	}
    	return filedir;
    }

	/**
	 * Creates the table on first open; on a version increase it drops and recreates the table, so
	 * every archived row is lost.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {
		
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Id is the primary key, so the table holds one row per article id.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id TEXT PRIMARY KEY, title TEXT, excerpt TEXT, body TEXT, linkurl TEXT, thumbnailurl TEXT, bodyimageurl TEXT, small_thumbnail_url TEXT, created LONG)");
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion < newVersion) {
				Log.w(getClass().getSimpleName(), "Upgrading database, this will drop tables and recreate.");
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
			}
		}
	}
    
    /**
     * The name of an image's copy in the storage directory: the same name DrawableCache gives it,
     * so DrawableCache finds the copy there. Null when there is no URL.
     */
    private static String archiveFileName(URL url) {
    	return url != null ? Utils.getFileNamefromURL(DrawableCache.DRAWABLE_FILENAME_PREFIX, url) : null;
    }

    /**
     * File names are worked out before the insert so the LocalFeedItem and the copy thread use
     * identical names. Returns true as soon as the row and the feed entry exist; the image copies
     * may still be running.
     */
    public boolean addFeedItem(FeedItem item) {
    	final String thumbnailFile = archiveFileName(item.getThumbnailUrl());
    	final String bodyImageFile = archiveFileName(item.getBodyImageUrl());
    	final String smallThumbnailFile = archiveFileName(item.getSmallTmbUrl());
        // On a failed insert the feed is left unchanged and nothing is copied.
        if(insertFeedItem(item)) {
    		feed.addItem(new LocalFeedItem(item, thumbnailFile, bodyImageFile, smallThumbnailFile));
    		
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
					File dir = getStorageDirectory();
					// Only images already present in DrawableCache are copied; one try covers all
					// three copies, so an IOException skips the ones after it.
					try {
				        if (item.getThumbnailUrl() != null) {
				        	if (DrawableCache.getInstance().getCacheFileForURL(item.getThumbnailUrl()).exists()) {
				        		Utils.copyFile(DrawableCache.getInstance().getCacheFileForURL(item.getThumbnailUrl()), new File(dir, thumbnailFile));
				        	}
				        }
				        if (item.getBodyImageUrl() != null) {
				        	if (DrawableCache.getInstance().getCacheFileForURL(item.getBodyImageUrl()).exists()) {
				        		Utils.copyFile(DrawableCache.getInstance().getCacheFileForURL(item.getBodyImageUrl()), new File(dir, bodyImageFile));
				        	}
				        }
				        if (item.getSmallTmbUrl() != null) {
				        	if (DrawableCache.getInstance().getCacheFileForURL(item.getSmallTmbUrl()).exists()) {
				        		Utils.copyFile(DrawableCache.getInstance().getCacheFileForURL(item.getSmallTmbUrl()), new File(dir, smallThumbnailFile));
				        	}
				        }
				        Log.d(getClass().getName(), "Filecopy succeed.");
					} catch (IOException e) {
						Log.e(getClass().getName(), "Error copying images from cache to storage", e);
					}
				}
			}).start();
    		
    		return true;
    	}
        else {
        	return false;
        }
    }
    
    /**
     * Returns false only when the delete statement throws; a missing row still counts as success,
     * and the feed and files are updated anyway.
     */
    public boolean removeFeedItem(final FeedItem item) {
    	this.deleteStmt.bindString(1, item.getArticleId());
    	try {
    		this.deleteStmt.execute();
    	}
    	catch(Exception e) {
    		Log.e(getClass().getSimpleName(), "Error deleting item " + item, e);
    		return false;
    	}
    	
		feed.removeItem(item);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Names are recomputed from the item's URLs with archiveFileName, matching the
				// names addFeedItem copied to; File.delete just returns false when a copy does not
				// exist.
				File dir = getStorageDirectory();
		        if (item.getThumbnailUrl() != null) {
		        	new File(dir, archiveFileName(item.getThumbnailUrl())).delete();
		        }
		        if (item.getBodyImageUrl() != null) {
		        	new File(dir, archiveFileName(item.getBodyImageUrl())).delete();
		        }
		        if (item.getSmallTmbUrl() != null) {
		        	new File(dir, archiveFileName(item.getSmallTmbUrl())).delete();
		        }
			}
		}).start();

		return true;
    }
    
    /**
     * Returns the manager's own feed object, so changes made through it alter the archive list
     * held here.
     */
    public EditableFeed getFeed() {
    	return feed;
    }
	
}
