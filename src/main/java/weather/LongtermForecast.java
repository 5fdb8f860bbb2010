package weather;

public class LongtermForecast extends Forecast {

	/**
	 * The day's name, e.g. "Понеделник".
	 */
	private String date;
	/**
	 * MIN_VALUE and MAX_VALUE mark that no temperature was parsed.
	 */
	private int minTemp = Integer.MIN_VALUE;
	private int maxTemp = Integer.MAX_VALUE;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(int minTemp) {
		this.minTemp = minTemp;
	}

	public int getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(int maxTemp) {
		this.maxTemp = maxTemp;
	}
}
