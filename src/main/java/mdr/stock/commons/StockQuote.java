package mdr.stock.commons;

/**
 * One quote; Gson fills the fields from the quote service's keys, which are the field names
 * with a capital first letter ("LastTradePriceOnly").
 */
public class StockQuote {
	String name;
	String lastTradePriceOnly;
	String change;
	String previousClose;
	String open;
	String daysRange;
	String yearRange;
	String lastTradeDate;
	String lastTradeTime;

	public String getName() {
		return name;
	}

	public String getLastTradePriceOnly() {
		return lastTradePriceOnly;
	}

	public String getChange() {
		return change;
	}

	public boolean isNegative() {
		return change != null && change.startsWith("-");
	}

	public String getPreviousClose() {
		return previousClose;
	}

	public String getOpen() {
		return open;
	}

	public String getDaysRange() {
		return daysRange;
	}

	public String getYearRange() {
		return yearRange;
	}

	public String getLastTradeDate() {
		return lastTradeDate;
	}

	public String getLastTradeTime() {
		return lastTradeTime;
	}
}
