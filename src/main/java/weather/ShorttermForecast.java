/*
 * A Forecast with a current temperature, which stays Integer.MIN_VALUE when parsing never set it.
 */
package weather;

public class ShorttermForecast extends Forecast {

	private int temp = Integer.MIN_VALUE;
	
	public int getTemp() {
		return temp;
	}
	
	public void setTemp(int temp) {
		this.temp = temp;
	}
}
