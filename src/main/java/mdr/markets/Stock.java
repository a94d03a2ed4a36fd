/*
 * One quote. Gson fills it from quote JSON, mapping "t" to stkId, "l" to price and the other
 * fields by their own names; the four-argument constructor builds one by hand. The isError flag
 * marks a failed fetch for the detail screens. getC and getCp return "" instead of null.
 */
package mdr.markets;

import com.google.gson.annotations.SerializedName;

public class Stock{
	@SerializedName("t")
	String stkId;
	
	String stk;
	
	@SerializedName("l")
	String price;
	
	/**
	 * Set only through the boolean constructor or setError; the detail screens read it to choose
	 * the error dialog.
	 */
	boolean isError= false;
	
	String c;
	String ccol;
	String chng;
	String cp;
	String e;
	String gcode;
	String lt;
	String style;
	
	public Stock(){
	}
	
	public Stock(boolean isError){
		this.isError = isError;
	}
	
	/**
	 * change must not be null, because split is called on it without a check.
	 */
	public Stock(String stk, String name, String price, String change){
		this.stkId= stk;
		this.stk = name;
		if(price != null){
			try{
				// Adds grouping and two decimals, so "1234.5" becomes "1,234.50"; text that can't
				// be parsed is kept as given.
				this.price= String.format("%,.2f", Float.parseFloat(price));
			}catch(NumberFormatException nfe){
				this.price = price;
			}
		}
		
		// For example, "-12.3 - -0.5%" sets the negative style and becomes "-12.30(-0.5%)". Text
		// without " - " is kept unchanged.
		String[] split = change.split(" - ");
		if(split != null && split.length > 1){
			if(split[0].indexOf("-") >= 0)
				style= "StkFont.chng.negative"; 
			try{
				split[0] = String.format("%,.2f", Float.parseFloat(split[0]));
			}catch(NumberFormatException nfe){
			}
			change = split[0]+"("+split[1]+")";
		}
		this.chng = change;
	}
	public String getStkId() {
		return stkId;
	}
	public void setStkId(String stkId) {
		this.stkId = stkId;
	}
	public String getStk() {
		return stk;
	}
	public void setStk(String stk) {
		this.stk = stk;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getChng() {
		return chng;
	}
	public void setChng(String chng) {
		this.chng = chng;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getCp() {
		return cp == null ? "": cp;
	}
	public void setCp(String cp) {
		this.cp = cp;
	}
	public String getC() {
		return c == null ? "" : c;
	}
	public void setC(String c) {
		this.c = c;
	}
	public String getCcol() {
		return ccol;
	}
	public void setCcol(String ccol) {
		this.ccol = ccol;
	}
	public String getGcode() {
		return gcode;
	}
	public void setGcode(String gcode) {
		this.gcode = gcode;
	}
	public String getLt() {
		return lt;
	}
	public void setLt(String lt) {
		this.lt = lt;
	}
	
	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	@Override
	public String toString() {
		return "Stock [c=" + c + ", ccol=" + ccol + ", chng=" + chng
				+ ", cp=" + cp + ", gcode=" + gcode + ", isError=" + isError
				+ ", price=" + price + ", stk=" + stk + ", stkId=" + stkId
				+ ", style=" + style + "]";
	}

	
}
