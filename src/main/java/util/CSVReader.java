/*
 * Reads comma-separated rows one at a time, either from a UTF-8 byte stream or from an array of
 * lines.
 */
package util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CSVReader {

	private BufferedReader br;
	private String[] sourceArray;
	private int arrayCounter = 0;
	
	public CSVReader(InputStream is) throws IOException {
		br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	}
	
	public CSVReader(String[] sourceArray){
		this.sourceArray = sourceArray;
	}
	
	private String getNextLine() throws IOException {
		String result;
		// The stream takes precedence; with neither source set, reading throws IOException.
		if (br != null) {
			result = br.readLine();
		} else if (sourceArray != null) {
			// Past the last element null is returned, which readRowValues passes on as the end of
			// input.
			if (arrayCounter < sourceArray.length) {
				result = sourceArray[arrayCounter]; 
				arrayCounter++;
			} else {
				result = null;
			}
		} else {
			throw new IOException("No source specified!");
		}
		
		return result;
	}
	
	public String[] readRowValues() throws IOException {
		// An empty line yields a one-element array holding an empty string.
		String s = getNextLine();
		
		// Plain split with no quoting. Trailing empty fields are dropped, e.g. "a,b,," gives ["a",
		// "b"].
		return (s != null) ? s.split(",") : null;
	}
	
	/**
	 * Close errors are swallowed; for an array source this does nothing.
	 */
	public void close() {
		try {
		    if (br != null) {
		    	br.close();
		    }
		} catch (IOException excep) {
		    
		}
	}
}
