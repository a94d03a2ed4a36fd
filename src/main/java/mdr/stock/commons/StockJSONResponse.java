package mdr.stock.commons;

import java.util.List;

/**
 * The quotes of one quote request, or an error marker.
 */
public class StockJSONResponse {
	private boolean isError;
	private List<StockQuote> quotes;

	public StockJSONResponse(boolean isError) {
		this.isError = isError;
	}

	public boolean isError() {
		return isError;
	}

	public List<StockQuote> getQuotes() {
		return quotes;
	}

	void setQuotes(List<StockQuote> quotes) {
		this.quotes = quotes;
	}
}
