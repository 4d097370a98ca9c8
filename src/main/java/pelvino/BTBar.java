/*
 * Holds one price bar (date/time, open, high, low, close, volume and a sequence number) and parses
 * it from a CSV line. createBar understands two column layouts chosen by the caller, compareBTBar
 * orders bars by time and then by open price, and getTxt writes a fixed-width line with the bar
 * number, date and four prices.
 */
package pelvino;

import java.util.ArrayList;
import java.util.List;

public class BTBar {
	/**
	 * Ten characters wide with five decimals, so 1.5 is written as "   1.50000".
	 */
	public static final String BAR_PRICE_FMT = "%10.5f";
	public UtilDateTime _barDate = new UtilDateTime();
	public double _barOpen;
	public double _barHigh;
	public double _barLow;
	public double _barClose;
	public double _barVolume;
	/**
	 * Sequence number given by the code that collects the bars; createBar leaves it at 0.
	 */
	public int _barNbr;
	
	//**********************************************
	//	Create BTBar
	//**********************************************
	public static BTBar createBar(String strLine, int nFormat) {
		List<String> arrCol  = new ArrayList<String>();
		int nMaxCol = UtilString.LoadCSVFields(strLine, arrCol);
		// Format 1 reads an integer YYYYMMDD date from column 0 and prices from columns 1 to 4; a
		// date the date object reports as invalid gives null, as does any format other than 1 or
		// 2.
		if (nFormat == 1) {
			// Format1 = Date, O,H,L,C  -- End of Day Format
			if (nMaxCol < 5)
				return null;
			int nDateYYYYMMDD = UtilMisc.getIntAlways(arrCol.get(0));
			BTBar newBar = new BTBar();
			newBar._barDate.setDate(nDateYYYYMMDD);
			if (newBar._barDate.isValid() == false)
				return null;
			newBar._barOpen = UtilMisc.getDoubleAlways(arrCol.get(1));
			newBar._barHigh = UtilMisc.getDoubleAlways(arrCol.get(2));
			newBar._barLow = UtilMisc.getDoubleAlways(arrCol.get(3));
			newBar._barClose = UtilMisc.getDoubleAlways(arrCol.get(4));
			return newBar;
		} else if (nFormat == 2) {
			// Format2 = Date, Time, O..C  -- Intra Day Format
			if (nMaxCol < 6)
				return null;
			int nDateYYYYMMDD = UtilMisc.getIntAlways(arrCol.get(0));
			int nHHMMSS = UtilMisc.getIntAlways(arrCol.get(1));
			BTBar newBar = new BTBar();
			newBar._barDate.setDate(nDateYYYYMMDD);
			// Format 2 adds an HHMMSS time from column 1, which shifts the four prices one column
			// to the right.
			newBar._barDate.setTime(nHHMMSS);
			if (newBar._barDate.isValid() == false)
				return null;
			newBar._barOpen = UtilMisc.getDoubleAlways(arrCol.get(2));
			newBar._barHigh = UtilMisc.getDoubleAlways(arrCol.get(3));
			newBar._barLow = UtilMisc.getDoubleAlways(arrCol.get(4));
			newBar._barClose = UtilMisc.getDoubleAlways(arrCol.get(5));
			return newBar;
		}
		return null;
	}	
	
	//**********************************************
	//	Compare BTBar
	//**********************************************
	public int compareBTBar(BTBar other) {
		// Bars at the same date/time fall back to open price, so two bars with equal time and open
		// compare as 0.
		int retDT = this._barDate.compareDT(other._barDate, 6);
		if (retDT != 0)
			return retDT;
		if (this._barOpen < other._barOpen)
			return -1;
		if (this._barOpen > other._barOpen)
			return 1;
		return 0;
	}
	
	//**********************************************
	//	toString
	//**********************************************
	@Override
	public String toString() {
		return "Date="+this._barDate
				+" Open="+this._barOpen
				+" High="+this._barHigh
				+" Low="+this._barLow
				+" Close="+this._barClose;
	}
	
	//**********************************************
	//	getTxt
	//**********************************************
	public String getTxt() {
		// Volume is not part of this line; only number, date and the four prices are written.
		String strTxt = "Bar#"+UtilString.fixedInt(this._barNbr, 4)
				+","+this._barDate.getYYYYMMDD()
				+","+String.format(BAR_PRICE_FMT,this._barOpen)
				+","+String.format(BAR_PRICE_FMT, this._barHigh)
				+","+String.format(BAR_PRICE_FMT,this._barLow)
				+","+String.format(BAR_PRICE_FMT,this._barClose);
		return strTxt;
	}

	
}
