/*
 * Holds one exchange-rate row as four strings (name, value, id and unit), kept exactly as set with
 * no parsing or checks; each getter returns null until its setter has run.
 */
package feed;

/**
 * One row of the exchange rates feed, as ExchangeRatesProvider fills it.
 */
public class ExchangeRate {

	private String currencyName;
	/**
	 * The value stays text, so any number format or conversion is left to whoever reads it.
	 */
	private String currencyValue;
	private String currencyId;
	private String currencyUnit;

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public String getCurrencyValue() {
		return currencyValue;
	}

	public void setCurrencyValue(String currencyValue) {
		this.currencyValue = currencyValue;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public String getCurrencyUnit() {
		return currencyUnit;
	}

	public void setCurrencyUnit(String currencyUnit) {
		this.currencyUnit = currencyUnit;
	}
}
