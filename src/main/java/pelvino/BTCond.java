/*
 * Represents a rule of the form "item of N bars ago > item of M bars ago", where an item is open,
 * high, low or close. createCondition parses it from space-separated words, getTxt writes it back
 * in the same words, getBarValue picks the matching price out of a bar, and getMaxBarsBack gives
 * how many earlier bars must exist before the rule can be tested.
 */
package pelvino;

import java.util.ArrayList;
import java.util.List;

public class BTCond {
	/**
	 * -1 in any of these four fields means that part was not given in the text.
	 */
	public int condLBarItem = -1;			// bar item enum 0..3 (open,high,low,close)
	public int condRBarItem = -1;			// bar item enum 0..3 (open,high,low,close)
	public int condLBarsBack = -1;			// count of bars back for this condition
	public int condRBarsBack = -1;			// count of bars back for this condition
	
	//**********************************************
	//	Create BTCond
	//**********************************************
	public static BTCond createCondition(String strCond) {
		BTCond cond = new BTCond();
		List<String> arrCol  = new ArrayList<String>();
		int maxCol = UtilString.convertStringToArray(strCond, ' ',arrCol);
		// Words before ">" fill the left side, words after it the right side.
		boolean bLeft = true;
		for (int idxCol=0;	idxCol < maxCol;	idxCol++) {
			String	strCol = arrCol.get(idxCol);
			// other key words
			if (strCol.equalsIgnoreCase("IF"))
				continue;
			if (strCol.equalsIgnoreCase("OF"))
				continue;
			if (strCol.equalsIgnoreCase("BARS"))
				continue;
			if (strCol.equalsIgnoreCase("DAYS"))
				continue;
			if (strCol.equalsIgnoreCase("AGO"))
				continue;
			// The filler words above are dropped in any letter case and at any position.
			if (strCol.equalsIgnoreCase(">")) {
				bLeft = false;
				continue;
			}
			//----------------------------
			// bar item OPEN
			if (strCol.equalsIgnoreCase("OPEN")) {
				if (bLeft)
					cond.condLBarItem = 0;
				else
					cond.condRBarItem = 0;
				continue;
			}
			//----------------------------
			// bar item HIGH
			if (strCol.equalsIgnoreCase("HIGH")) {
				if (bLeft)
					cond.condLBarItem = 1;
				else
					cond.condRBarItem = 1;
				continue;
			}
			//----------------------------
			// bar item LOW
			if (strCol.equalsIgnoreCase("LOW")) {
				if (bLeft)
					cond.condLBarItem = 2;
				else
					cond.condRBarItem = 2;
				continue;
			}
			//----------------------------
			// bar item CLOSE
			if (strCol.equalsIgnoreCase("CLOSE")) {
				if (bLeft)
					cond.condLBarItem = 3;
				else
					cond.condRBarItem = 3;
				continue;
			}
			//----------------------------
			//  all other numeric fields are count back (bars back)
			int nBarsBack = UtilMisc.getIntAlways(strCol);
			if (bLeft)
				cond.condLBarsBack = nBarsBack;
			else
				cond.condRBarsBack = nBarsBack;
		}	
		// Text without a ">" word yields null; a missing item or count on either side is not
		// rejected and stays -1.
		if (bLeft)
			return null;
		return cond;
	}
	//**********************************************
	//	get Bar Item as text
	//**********************************************
	static public String getBarItem(int nItem) {
		switch (nItem) {
		case 0:
			return "Open";
		case 1:
			return "High";
		case 2:
			return "Low";
		case 3:
			return "Close";
		}
		// Values outside 0..3 print as their number, so an unset item shows as "-1".
		return String.format("%d",nItem);
	}
	
	//**********************************************
	//	toString
	//**********************************************
	@Override
	public String toString() {
			String strCond = getBarItem(condLBarItem)+" "+condLBarsBack+" Bars ago > "
					+getBarItem(condRBarItem)+" "+condRBarsBack+" Bars ago";
		return strCond;
	}
	//**********************************************
	//	Get BarItem
	//**********************************************
	static public double getBarValue(BTBar bar, int nItem) {
		switch (nItem) {
		case 0:
			return bar._barOpen;
		case 1:
			return bar._barHigh;
		case 2:
			return bar._barLow;
		case 3:
			return bar._barClose;
		}
		// An item outside 0..3 yields 0 rather than a price.
		return 0;
	}
	//**********************************************
	//	get condition as text
	//**********************************************
	public String getTxt() {
		// Uses the same keywords that createCondition skips, so this text parses back to the same
		// condition.
		String strCond = getBarItem(condLBarItem).toUpperCase()+" OF "+condLBarsBack+" BARS AGO > "
				+getBarItem(condRBarItem).toUpperCase()+" OF "+condRBarsBack+" BARS AGO";
	return strCond;
	}
	
	//**********************************************
	//	get Max Bars Back from cond
	//**********************************************
	public int getMaxBarsBack() {
		// Returns the larger of the two counts; with both sides unset the result is -1.
		if (this.condLBarsBack > this.condRBarsBack)
			return this.condLBarsBack;
		return this.condRBarsBack;
	}
}
