package weather;

/**
 * What every forecast has: the number of its icon in R.array.weather_icons and a description.
 */
public class Forecast {

	private String iconId;
	private String description;

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
