/*
 * Keeps the list of price bars for one symbol, loaded from a CSV file or added one at a time, and
 * records the first and last bar dates. loadData fills the list, numbers each bar in file order,
 * sorts by time and requires the sort to leave that order unchanged; then it sets the date range,
 * symbol and a status message in _strResponse used by toString, getCSV and getStats. Until a load
 * succeeds the range stays null, which those methods show as 0 or "No data yet".
 */
package pelvino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BTBarMgr {
	//  Instantiate a COMPARATOR to do sort of BTBars
	public class BTBarComparator implements Comparator<BTBar> {
		@Override		// handle the comparison
		public int compare(BTBar o1, BTBar o2) {
			// Delegates to BTBar.compareBTBar, so the sort key is date/time and then open price.
			int retCmp = o1.compareBTBar(o2);
			return retCmp;
		}
	}
	private List<BTBar> _arrBars = new ArrayList<BTBar>();
	public String _strSym = "";
	/**
	 * First and last bar dates of the last successful load; null before one, and after a load
	 * that cleared the bars and then failed.
	 */
	private UtilDateTime _dataDT0 = null;
	private UtilDateTime _dataDT1 = null;
	/**
	 * Text result of the last loadData call, set on success and on each failure.
	 */
	public String _strResponse;
	
	//**********************************************
	//	addBar to list
	//**********************************************
	public int addBar(BTBar newBar) {
		// Stores the bar as given; neither _barNbr nor the saved date range is changed here.
		this._arrBars.add(newBar);
		return this.getNumBars();
	}
	//**********************************************
	//	Load data from CSV file
	//**********************************************
	public int loadData(String strFnData) {
		// load the sampled data from the csv file
		UtilFile utilData = new UtilFile();
		int maxLine = utilData.cacheTextFile(strFnData);
		// Files under ten lines are refused with -1 before the list is cleared, so bars from an
		// earlier load survive that failure.
		if (maxLine < 10) {
			this._strResponse = "Missing data in: "+strFnData;
			return -1;
		}
		this._arrBars.clear();		
		this._strSym = "";
		this._dataDT0 = null;
		this._dataDT1 = null;
		int barNbr = 0;
		int nFormat = -1;	// unknown column format
		for (int idxLine=0;  idxLine<maxLine;  idxLine++) {
			String strLine = utilData.getFileLine(idxLine);
			// determine file format
			if (nFormat < 0) {
				// Only the first line decides the layout: more than five columns means date, time
				// and four prices, otherwise date and four prices, and that choice then applies to
				// every line.
				nFormat = 1;	// format 1 default values
				// column count of the first line decides the format
				List<String> arrCol  = new ArrayList<String>();
				int nMaxCol = UtilString.LoadCSVFields(strLine, arrCol);	
				if (nMaxCol > 5)
					nFormat = 2;	// format 2 line contains more than 5 columns
			}
			BTBar newBar = BTBar.createBar(strLine, nFormat);
			// Lines that do not parse, such as a header whose date is invalid, are skipped without
			// using up a number.
			if (newBar == null)
				continue;
			barNbr++;
			newBar._barNbr = barNbr;
			this._arrBars.add(newBar);
		}
		if (this._arrBars.isEmpty()) {
			this._strResponse = "Missing data in: "+strFnData;
			return -1;
		}
		// sort bars into ascending DATETIME sequence
		Collections.sort(_arrBars, new BTBarComparator());
		// check that sorting did not change the load sequence
		for (int idxBar=0;	idxBar < this._arrBars.size();  idxBar++) {
			BTBar newBar = this._arrBars.get(idxBar);
			// Collections.sort is stable, so this check passes only when the file was already in
			// ascending time order; one bar out of place returns -2 with the list left in sorted
			// order.
			if (idxBar+1 != newBar._barNbr) {
				this._strResponse = "Bar Sort Sequence Error: "+newBar;
				return -2;
			}
		}	
		BTBar bar;		
		// save DateTime Range for info
		bar = this._arrBars.get(0);
		this._dataDT0 = new UtilDateTime(bar._barDate);
		bar = this._arrBars.get(this._arrBars.size()-1);
		this._dataDT1 = new UtilDateTime(bar._barDate);
		this._strSym = UtilFile.extractFileName(strFnData);
		this._strResponse = "Loaded "+this.toString()+" from: "+strFnData;
		return this.getNumBars();
	}
	
	//**********************************************
	//	getNumBars
	//**********************************************
	public int getNumBars() {
		return this._arrBars.size();
	}
	
	//**********************************************
	//	getBar
	//**********************************************
	public BTBar getBar(int idxBar) {
		// Out-of-range indexes return null instead of throwing.
		if (idxBar < 0 || idxBar >= this.getNumBars())
			return null;
		return this._arrBars.get(idxBar);
	}

	//**********************************************
	//	toString
	//**********************************************
	@Override
	public String toString() {
		int nFrom = 0;
		if (this._dataDT0 != null)
			nFrom = this._dataDT0.getYYYYMMDD();
		int nTo = 0;
		if (this._dataDT1 != null)
			nTo = this._dataDT1.getYYYYMMDD();
		return "Sym="+this._strSym
				+", "+this._arrBars.size()+" Bars"
				+", From="+nFrom
				+", To="+nTo;
	}
	
	//**********************************************
	//	getCSV
	//**********************************************
	public String getCSV(int nFormat) {
		// Format 0 returns the column header; any other value returns this manager's data row.
		if (nFormat == 0)
			return "Symbol ,Bars  ,From   , To  ,";
		String strSym  = UtilString.padColumn(10, ' ',this._strSym, "");
		int nFrom = 0;
		if (this._dataDT0 != null)
			nFrom = this._dataDT0.getYYYYMMDD();
		int nTo = 0;
		if (this._dataDT1 != null)
			nTo = this._dataDT1.getYYYYMMDD();	
		
		//	"Symbol ,Bars  ,From   , To  ,";
		String strCSV = strSym+", "
				+UtilString.fixedInt(this._arrBars.size(), 5)
				+","+nFrom
				+","+nTo;
		return strCSV;
	}
	
	//**********************************************
	//	Get the minimum data date range
	//**********************************************
	public UtilDateTime getDataMin() {
		return this._dataDT0;
	}
	
	//**********************************************
	//	Get the maximum data date range
	//**********************************************
	public UtilDateTime getDataMax() {
		return this._dataDT1;
	}
	
	//**********************************************
	//	Get_Stats for data
	//**********************************************
	public String getStats(String strBar) {
		if (this._dataDT0 == null || this._dataDT1 == null)
			return "No data yet";
		// Day difference divided by 365.25, so a span of 1461 days shows as 4.00 years.
		double fYears = this._dataDT0.getDiffDays(this._dataDT1)/365.25;
		String strStats = this._strSym+": "+this.getNumBars()+" "+strBar
				+" from "+this._dataDT0.getTxt(3)
				+" to "+this._dataDT1.getTxt(3)
				+" ("+String.format("%.2f", fYears)+" years)";
		return strStats;
	}
	
	//**********************************************
	//	addBar
	//**********************************************
	public BTBar addBar(UtilDateTime dtBar,
			double high,
			double low,
			double open,
			double close,
			int volume) {
		BTBar bar = new BTBar();
		bar._barDate = new UtilDateTime(dtBar);
		bar._barOpen = open;
		bar._barHigh = high;
		bar._barLow = low;
		bar._barClose = close;
		bar._barVolume = volume;
		// Numbered one past the current count, so bars added only through this method run 1, 2, 3
		// in add order; the int volume is widened to double.
		bar._barNbr = this.getNumBars() + 1;
		this._arrBars.add(bar);
		return bar;
	}
}
