/*
 * Holds the known forecast locations, loaded once from CSV rows of id, name, latitude and
 * longitude into a static list. It answers lookups by id, by name and by nearest GPS position. The
 * list is filled only through getInstance, so every lookup depends on the first call having
 * received the rows.
 */
package weather;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import util.CSVReader;

public class Locations {

	/**
	 * Wraps a platform Location built from the coordinates so that distanceTo can measure a fix
	 * against it.
	 */
	public static class Location {
		private int id;
		private String name;
		private android.location.Location gpsloc;
		
		public Location(int id, String name, float lat, float lon) {
			this.id = id;
			this.name = name;
			gpsloc = new android.location.Location(
					android.location.LocationManager.NETWORK_PROVIDER);
			gpsloc.setLatitude(lat);
			gpsloc.setLongitude(lon);
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}

		public android.location.Location getGPSLocation() {
			return gpsloc;
		}
	}
	
	/**
	 * distanceTo returns meters, so this limits nearest-location matches to 500 km.
	 */
	private static final float MAX_DISTANCE = 500000.0f;
	
	private static final ArrayList<Location> locations = new 
			ArrayList<Location>();

	private static Locations instance;
	
	/**
	 * locs is read only on the first call; later calls return the existing instance and ignore the
	 * argument.
	 */
	public static Locations getInstance(String[] locs) {
		if (instance == null) {
			synchronized (Locations.class) {
				instance = new Locations();
				instance.initFromCSV(locs);
			}
		}
		return instance;
	}
	
	private Locations() {		
	}
	
	private void initFromCSV(String[] locs) {
		CSVReader reader = null;
		try {
			reader = new CSVReader(locs);	
			String[] row = null;
			while ((row = reader.readRowValues()) != null) {
				// A malformed row ends loading with a log entry; the rows read before it stay in
				// the list.
				locations.add(new Location(Integer.parseInt(row[0]), 
						row[1], Float.parseFloat(row[2]), Float.parseFloat(row[3])));
			}
		} catch (Exception e) {
			Log.e(Locations.class.getName(), "Error loading CSV", e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
	
	public Location getLocation(int id) {
		for (int i = 0; i < locations.size(); i++) {
			if (locations.get(i).id == id) {
				return locations.get(i);
			}
		}
		return null;
	}
	
	/**
	 * A location is chosen only if it is strictly closer than the best so far, starting from 500
	 * km, so ties keep the earlier entry. The result is null when nothing is within that range or
	 * the list is empty.
	 */
	public Location getNearestLocationTo(android.location.Location loc) {
		Location selected = null;
		float distance = MAX_DISTANCE;
		for (int i = 0; i < locations.size(); i++) {
			float currDistance = locations.get(i).getGPSLocation().distanceTo(loc);
			if (currDistance < distance) {
				selected = locations.get(i);
				distance = currDistance;
			}
		}
		return selected;
	}
	
	public int getLocationIdByName(CharSequence name) {
		for (int index = 0; index < locations.size(); index++) {
			Location loc = locations.get(index);
			// String.equals matches only a String argument with the same characters, which holds
			// for names taken from getLocationNames.
			if (loc.getName().equals(name)) {
				return loc.id;
			}
		}
		return -1;
	}
	
	public String[] getLocationNames() {
		String[] names = new String[locations.size()];
		for (int i = 0; i < locations.size(); i++) {
			names[i] = locations.get(i).getName();
		}
		// The sort orders the names alphabetically rather than in CSV order, so callers must map a
		// name back to its id.
		Arrays.sort(names);
		return names;
	}
}
