package util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two-level image cache: soft references in memory keyed by the URL string, plus files on disk
 * named from the URL with DRAWABLE_FILENAME_PREFIX. All loading runs on a pool of two threads.
 */
public class DrawableCache {

	private static DrawableCache instance;
	private static final int MAX_FILE_DAYS = 2;

	public static final String DRAWABLE_FILENAME_PREFIX = "image_";
	/**
	 * Static and shared by every instance. Set it before getCacheFileForURL, cleanDiskCache or a
	 * null-sourceDir load runs.
	 */
	private static File cacheDir;

	private ExecutorService threadPool = null;
	private Map<String, SoftReference<Drawable>> memoryCache;

	private DrawableCache() {
		super();
		this.threadPool = Executors.newFixedThreadPool(2);
		// Synchronized: pool threads fill it while the UI thread reads it in getDrawable.
		this.memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	/**
	 * Sets the dir where cache files are saved
	 * 
	 * @param dir
	 */
	public static void setDiskCacheDir(File dir) {
		cacheDir = dir;
	}

	/**
	 * Lazily created and unsynchronized. After finish() clears the instance, the next call builds
	 * a new object with a new pool.
	 */
	public static DrawableCache getInstance() {
		if (instance == null) {
			instance = new DrawableCache();
		}
		return instance;
	}

	/**
	 * The image download listener interface
	 */
	public static interface ImageDownloadListener {

		public void imageDownloaded(URL url, Drawable d);
	}

	/**
	 * Gets the drawable object born by the url argument in a separate thread.
	 * When its done the <strong>listener object will be notified thru the "imageDownloaded"</strong>
	 * and will receive a Drawable object representing the downloaded image.
	 * 
	 * @param url
	 * @param listener
	 * @param sourceDir
	 */
	public void getDrawable(final URL url, final ImageDownloadListener listener, final File sourceDir) {
		// The no-arg Handler binds to the calling thread's Looper, so downloaded results reach the
		// listener on that thread.
		final Handler handler = new Handler() {

			/*
			 * (non-Javadoc)
			 * @see android.os.Handler#handleMessage(android.os.Message)
			 */
			@Override
			public void handleMessage(Message msg) {
				listener.imageDownloaded(url, (Drawable) msg.obj);
			}
		};
		SoftReference<Drawable> memref = memoryCache.get(url.toString());
		// On a memory hit the listener is called synchronously, before getDrawable returns.
		if (memref != null && memref.get() != null) {
			listener.imageDownloaded(url, memref.get());
		} else {
			// start download in a separate thread
			threadPool.execute(new Runnable() {

				/*
				 * (non-Javadoc)
				 * @see java.lang.Runnable#run()
				 */
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						// obtainDrawable can return null, and that null is still sent to the
						// listener. Only an exception skips the callback.
						msg.obj = obtainDrawable(url, sourceDir);
						msg.sendToTarget();
					} catch (Exception e) {
						Log.e(getClass().getName(), "Error getting drawable: " + url + " " + e);
					}
				}
			});
		}
	}

	/**
	 * Obtains an URL to a drawable and saves it's content on disk
	 * 
	 * @param url
	 */
	public void cacheDrawable(final URL url) {
		// start download in a separate thread
		threadPool.execute(new Runnable() {

			/*
			 * (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				cacheOnDisk(url);
			}
		});
	}

	public File getCacheFileForURL(URL url) throws IllegalArgumentException {
		return new File(cacheDir, Utils.getFileNamefromURL(DRAWABLE_FILENAME_PREFIX, url));
	}

	/**
	 * Should be called just before exiting
	 */
	public void finish() {
		try {
			this.threadPool.shutdown();
		} catch (Exception e) {
		}
		instance = null;
	}

	/**
	 * Clear some of the diskcache
	 */
	public void cleanDiskCache() {
		// The age cutoff uses the time when the task is scheduled, not when it runs.
		final long now = new Date().getTime();
		this.threadPool.execute(new Runnable() {

			/*
			 * (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				File[] files = cacheDir.listFiles();
				if (files == null) {
					return;
				}
				for (int i = 0; i < files.length; i++) {
					long diff = now - files[i].lastModified();
					// 2 days = 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms. The 24L keeps the product
					// in long arithmetic.
					if (diff > MAX_FILE_DAYS * 24L * 60 * 60 * 1000) {
						System.out.println("Deleted cachefiles: " + diff + " " + (MAX_FILE_DAYS * 24L * 60 * 60 * 1000)
								+ " " + files[i]);
						files[i].delete();
					}
				}
			}
		});
	}

	/**
	 * Gets or downloads the drawable for the specified url argument
	 * 
	 * @param url
	 * @return
	 */
	private Drawable obtainDrawable(URL url, File sourceDir) throws IllegalArgumentException {
		Drawable ret = null;
		byte[] data = null;
		File destinationFile;
		// A non-null sourceDir replaces the cache dir but keeps the same file name.
		if (sourceDir == null) {
			destinationFile = getCacheFileForURL(url);
		} else {
			destinationFile = new File(sourceDir, Utils.getFileNamefromURL(DRAWABLE_FILENAME_PREFIX, url));
		}
		if (destinationFile.exists()) { // we have it on disk
			try {
				data = createByteArray(new FileInputStream(destinationFile));
				ret = createDrawable(data);
			} catch (Exception e) {
				Log.e(getClass().getName(), "Error loading drawable from cache: " + destinationFile, e);
			}
		}
		// Also downloads when the file exists but did not decode, and then overwrites that file.
		if (!destinationFile.exists() || ret == null) { // we dont have it on disk, download it
			FileOutputStream fos = null;
			try {
				data = createByteArray(Utils.getURLInputStream(url));
				ret = createDrawable(data);
			} catch (Exception e) {
				Log.e(getClass().getName(), "Error downloading drawable: " + url, e);
			}
			// Bytes are written whenever data is non-null, even if createDrawable failed on them.
			if (data != null) { // if has content, save to disk
				try {
					fos = new FileOutputStream(destinationFile);
					fos.write(data);
				} catch (Exception e1) {
					Log.e(getClass().getName(), "Error storing drawable in cache: " + url, e1);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		if (ret != null) { // store in memory cache
			this.memoryCache.put(url.toString(), new SoftReference<Drawable>(ret));
		}
		return ret;
	}

	/**
	 * Downloads the content of the specified url argument and stores it on disk, if not cached yet
	 * 
	 * @param url
	 */
	private void cacheOnDisk(URL url) {
		FileOutputStream fos = null;
		try {
			File destinationFile = getCacheFileForURL(url);
			// An existing file is never fetched again here, whatever its age.
			if (!destinationFile.exists()) { // we dont have it on disk, download it
				byte[] data = createByteArray(Utils.getURLInputStream(url));
				fos = new FileOutputStream(destinationFile);
				fos.write(data);
			}
		} catch (Exception e1) {
			Log.e(getClass().getName(), "Error storing drawable on disk: " + url + " " + e1);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Creates a drawable object from the specified byte array
	 * 
	 * @param data
	 * @return
	 */
	private Drawable createDrawable(byte[] data) throws IllegalArgumentException {
		Drawable ret = null;
		try {
			// Only exceptions become IllegalArgumentException. A null from createFromStream is
			// returned as is.
			ret = Drawable.createFromStream(new ByteArrayInputStream(data), null);
		} catch (Exception e) {
			throw new IllegalArgumentException("Error creating drawable from bytearray!");
		}
		return ret;
	}

	/**
	 * Creates a byte array from the specified input stream
	 * 
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public static byte[] createByteArray(InputStream is) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] tmp = new byte[1024];
		int len;
		try {
			while ((len = is.read(tmp, 0, tmp.length)) > 0) {
				bout.write(tmp, 0, len);
			}
			return bout.toByteArray();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				bout.close();
			} catch (Exception e) {
				// cleanup
			}
		}
	}
}
