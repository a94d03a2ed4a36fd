package mdr.stock.commons;

/**
 * Settings shared by the whole app for the run.
 */
public class StaticData {
	private String country;

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public String toString() {
		return "StaticData [country=" + country + "]";
	}
}
