/*
 * Holds one trade position: entry and exit prices, entry and exit times, a volume whose sign marks
 * long or short, and the profit figures derived from them. setExit fills the profit fields from
 * the entry price, and toString, comparePL and getCSV read them, so setExit should run before
 * positions are compared or reported.
 */
package pelvino;

public class BTPos {
	
	public static final int PRC_PREC = 5;		// Display precision in digits after decimal
	public double _priceEntry = 0.0;			// Entry Price
	public double _priceExit = 0.0;				// Exit Price
	public double _posPL = 0.0;					// Profit or Loss
	public double _posPercent = 00.0;			// Profit/Loss percentage
	public double _posVol = 0;					// Volume - can be negative - (-Short, +Long)
	public int _posSeq = 0;						// Zero based sequence number (i.e. #001, #002, ect...)
	public int _posAge = 0;						// Number of Bars holding
	
	public UtilDateTime _posDT0;				// Entry DateTime
	public UtilDateTime _posDT1;				// Exit DateTime
	
	// Fill out exit info
	public void setExit(double priceExit) {
		_priceExit = priceExit;
		
		// Zero volume takes the short branch. Long example: entry 100, exit 110, volume 3 gives a
		// difference of 10, 10% and P/L 30.
		if(_posVol > 0) {
			// Long Position
			double prcDiff = _priceExit - _priceEntry;
			_posPercent =  (100.0 * prcDiff) / _priceEntry;	
			_posPL = prcDiff * _posVol;
		} else { 
			// Short Position
			double prcDiff = _priceEntry - _priceExit;
			_posPercent =  (100.0 * prcDiff) / _priceEntry;	
			_posPL = prcDiff * Math.abs(_posVol);
		}
	}
	
	// Get basic position info as string
	@Override
	public String toString() {
		
		// An exit price of zero or less is read as a position still held, so profit and age are
		// left out.
		if(_priceExit <= 0) {
			// Exit is not set - On Holding
			return "Pos#" + UtilString.fixedInt(_posSeq, 4)  + ", Size=" + String.format("%.0f", _posVol) + ", Entry="  + UtilString.formatDoublePrecison(_priceEntry,PRC_PREC);	

		} else {
			return "Pos#" + UtilString.fixedInt(_posSeq, 4)  + ", Size=" + String.format("%.0f", _posVol)  + ", Profit/Loss=" + UtilString.formatDoublePrecison(_posPercent,2) + "%"+ ", Age=" + _posAge + " Bars" + ", Entry="  + UtilString.formatDoublePrecison(_priceEntry,PRC_PREC) + ", Exit=" + UtilString.formatDoublePrecison(_priceExit,PRC_PREC);
		}
	}
	
	/**
	 * comparePL(pos2) - Compares two positions, returns <,=, or > 
	 *  Primary Sort: Descending Profit per Position
	 *  Secondary Sort: Entry Date
 	 *
	 * @param pos2
	 * @return 1=lower profit, -1=higher profit, otherwise entry date comparison (0 if a date is missing)
	 */

		
	public int comparePL(BTPos pos2) {
		
		// Sorts by percent profit, highest first; equal percentages fall through to the entry-date
		// comparison.
		if(_posPercent < pos2._posPercent) {
			return 1;	// Lower than
		}
		if(_posPercent > pos2._posPercent) {
			return -1;	// Higher than
		}
		
		// If either entry date is missing, equal-profit positions compare as equal.
		if(_posDT0 == null || pos2._posDT0 == null) {
			return 0;
		}
		
		return _posDT0.compareDT(pos2._posDT0,6);	// Compare entry dates if profit is equal
	}
	
	/**
	 * getCSV(nFormat,nMDay) get Comma Separated string for output of combined positions (compare to header row)
	 * @return
	 */
	// Each Foramat is Self defining - DateTime Label Info
	// Format=1 (Header)
	// Format=2  (Position Detail) Entry Datetime Label:Profit/Loss(%):Entry Price:Exit Price:Price Difference
	public String getCSV(int nFormat,int nMDay) {
		
		if(nFormat == 1) {
			return "EntryDate"+ ","  + "Profit/Loss" + "," + "EntryPrice" + ", "  + "ExitPrice" + ", " + "PriceDiff" + "," ;
		}
		
		if(nFormat == 2) {
			if(_posDT0 == null) {
				return ",,,,,";		// No date no value (Options?)
			}
			// Raw exit minus entry, regardless of direction, unlike the signed figures from
			// setExit.
			double fDiff = _priceExit - _priceEntry;
			
			// A zero or negative nMDay means the week-day-of-month number is computed from the
			// entry date.
			if(nMDay <= 0) {
				nMDay = _posDT0.getWeekDayMonth();		// Calc Week day of month
			}

			
			return _posDT0.getTxt(5) + "(" + _posDT0.getMonth() + "#" + nMDay + "),"  +
				   String.format("%8.2f%%,",_posPercent) +
				   String.format("%10.5f,",_priceEntry) + 
				   String.format("%10.5f,",_priceExit) +
				   String.format("%10.5f",fDiff);
				   
		}
		// Any format other than 1 or 2 returns an error text instead of CSV.
		return "Unknown Format: " + nFormat;
	}

}
