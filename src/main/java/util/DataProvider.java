/*
 * Base for loaders that fetch an XML document, keep a copy on disk, and parse it into a result of
 * type T. obtainData asks the subclass for a URL through buildUrl, reuses a cached file younger
 * than dataExpires or else downloads and caches the bytes, and then passes a pull parser to the
 * subclass's parseXML. The cache directory is static and must be set with setDiskCacheDir before
 * any instance is built.
 */
package util;

import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class DataProvider<T> {

	protected Resources res;
	
	protected long dataExpires;
	
	private static File cacheDir;
	
	public static void setDiskCacheDir(File cacheDir) {
		DataProvider.cacheDir = cacheDir;
	}
	
	protected DataProvider(Resources res, long dataExpires) {
		if (cacheDir == null) {
			throw new RuntimeException("CacheDir is not set, call setDiskCacheDir.");
		}
		
		this.res = res;
		this.dataExpires = dataExpires;
	}

	private void storeCacheFile(File cacheFile, byte data[]) throws IOException {
		FileOutputStream fos  = null;

		try {
			fos = new FileOutputStream(cacheFile);
			fos.write(data);
		}
		finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	public final T obtainData() throws Exception {
		XmlPullParser parser = Xml.newPullParser();
	
		InputStream is = null;
		
		try {			
			/*
			 * See if current data is cached if no create the url and get the xml
			 */
			String url = buildUrl();
			// The file name comes from an MD5 of the URL, so each distinct URL gets its own cache
			// file.
			File cacheFile = new File(cacheDir, "data_" + Utils.md5(url));
			
			//If file exists and hasn't expired yet, read the data from it.
			if (cacheFile.exists() && (System.currentTimeMillis() - cacheFile.lastModified() < dataExpires)) {
				is = new FileInputStream(cacheFile);
			} 
			
			// For example, with dataExpires of 60000 a file written 30 s ago is reused, while one
			// written 90 s ago is downloaded again.
			if (is == null) {
				is = Utils.getURLInputStream(new URL(url));
				
				byte[] data = DrawableCache.createByteArray(is);
				// Empty downloads are not cached; a failed write is logged and parsing goes on
				// from the in-memory copy.
				if (data.length > 0) {
					try {
						storeCacheFile(cacheFile, data);
					} catch(Exception e) {
						Log.e(getClass().getSimpleName(), "Error caching XML file: " + cacheFile, e);
					}
				}
				
				is = new ByteArrayInputStream(data);
			} 
			
			// A null encoding lets the parser detect it from the document.
			parser.setInput(is, null);

			/*
	         * Parse the data
	         */			
			return parseXML(parser);
		}
		finally {
			// Closes the stream being parsed, whether parseXML returned or threw.
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
					Log.d(getClass().getName(), "Outputstream already closed!");
				}
			}
		}
	}

	protected abstract String buildUrl();
	
	protected abstract T parseXML(XmlPullParser parser) throws XmlPullParserException, IOException;	
	
}
