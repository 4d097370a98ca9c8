/*
 * Loads bar data files from a database folder into a list of BTBarMgr objects, then back-tests a
 * whole family of "left bar value > right bar value" conditions against one loaded symbol.
 * loadData either loads a single symbol, replacing the list, or every data file in the folder for
 * "*". runCmdPerm needs exactly one loaded symbol and a permutation count set by calcGenPerm. It
 * decodes each permutation index into a condition, tests every bar, marks matches in a per-bar
 * bitmap and writes the bitmaps to a CSV. _strResponse holds the latest status or failure text for
 * callers.
 */
package pelvino;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
* class BTMgr 
* Back Test Manager
* 
* loadData(strSym) - Loads one symbol, or all files in Database Folder with extension ".txt" for "*"
* getDB(idxSym) - Gets Symbol data by index
* getNumSym() - returns number of loaded symbols
*
*
*/

public class BTMgr {

	/**
	 * Loaded symbols in load order; indexes used by getDB and getBarMgr point into this list.
	 */
	private List<BTBarMgr> _arrSym = new ArrayList<BTBarMgr>();
	public final static String DATA_EXT = "txt";					// Data file extension
	public final static String RUN_DIR = "Run";						// Sub-Folder of RunCommand output files
	public UtilLog _log;											// Main LOG to output messages
	private String _strDBHome;										// Home Folder of Data Bases
	private String _strResponse = "";								// Last Response Text
	private int _genMaxBar = 0;										// Selected Maximum Bars Back
	private int _genMaxPerm = 0;									// Selected Maximum Permutations
	private String _strFnRunPrefix;									// Filename prefix for BM output
	private double _percentTarget = 0.0;							// Selected Target Percent
	private double _percentStop = 0.0;									// Selected Stop Percent

	/**
	 * One bitmap per bar of the tested symbol, rebuilt by initBarBM at the start of each run; slot
	 * N of a bar's bitmap is set when permutation N matched on that bar.
	 */
	private List<UtilBitmap> _arrBarBM = new ArrayList<UtilBitmap>();					// Bitmap for each Bar


	/**
	 * initMgr(strHome,log) - Initialize Manager - sets database home and logging
	 * @param strHome
	 * @param log
	 * @return 0
	 */
	public int initMgr(String strHome,UtilLog log) {

		// Stores the folder as given; unlike setDBHome, it neither converts separators nor checks
		// that the folder exists.
		_strDBHome = strHome;
		_log = log;

		return 0;
	}

	public int loadDatabase() {
		// Cleared first, so a reload never leaves symbols from an earlier load behind.
		_arrSym.clear();
		UtilFile util = new UtilFile();

		List<String> arrFiles = new ArrayList<String>();

		int maxDB = util.expandFolderByExtension(_strDBHome, arrFiles, DATA_EXT);

		// With no data files the existing list has already been cleared, so the caller sees -1 and
		// an empty symbol list.
		if(maxDB < 1)
		{
			_strResponse = "Missing data files in: " + _strDBHome;
			return -1;	// No files
		}
		
		addLog("Loading Database from " + maxDB + " Files ..." );

		// Load all Files
		int cntBars = 0;
		for(int idxDB = 0;idxDB < maxDB;idxDB++) {

			String strFnData = arrFiles.get(idxDB);

			BTBarMgr data = new BTBarMgr();

			int retData = data.loadData(strFnData);
			// A file that loads zero or fewer bars is logged and skipped, so list positions can
			// differ from file positions once any file fails.
			if(retData <= 0) {
				// Failed to load file - log and continue
				addLog(data._strResponse);
			} else {
				cntBars += retData;
				_arrSym.add(data);		// Add to list
			}
		}
		
		// Output Database list
		String strFnOut = _strDBHome +"/" + "Data" + ".csv";
		// Writes a summary of every loaded symbol to Data.csv in the home folder after each full
		// load.
		exportDatabaseList(strFnOut);
		
		
		// Returns the number of symbols kept, not the number of files found.
		addLog( "Loaded " + cntBars + " Bars with " +  _arrSym.size() + " Symbols (see " + strFnOut + ")");
		return _arrSym.size();
	}

	public String getDBHome() {
		return _strDBHome;
	}

	public void addLog(String strMsg) {
		// Without a log, messages go to standard output, so logging works before initMgr or when
		// no log was given.
		if(_log != null) {
			_log.addLog(strMsg);
		} else {
			System.out.println(strMsg);

		}
	}
	
	private void exportDatabaseList(String strFnCSV) {
		List<String> arrOut = new ArrayList<String>();


		int maxDB = _arrSym.size();
	
		for(int idxDB = 0;idxDB < maxDB;idxDB++) {
			BTBarMgr data = getDB(idxDB);
			
			// Only the first symbol supplies the header row from getCSV(0); each symbol then adds
			// one getCSV(1) row. With no symbols, an empty list is written.
			if(idxDB == 0) {	// Include header row on line zero
				arrOut.add(data.getCSV(0));
			}
			arrOut.add(data.getCSV(1));
		}

		UtilFile util = new UtilFile();
		util.writeListToFile(arrOut, strFnCSV);		
	}
		

	public int setDBHome(String strNewHome) {

		// Make sure we have current dir window separator
		strNewHome = UtilFile.convFileSeparator(strNewHome, File.separatorChar);

		// A nonzero result from isDirectory means the folder was not found; the old home stays
		// unchanged and -1 is returned.
		if(UtilFile.isDirectory(strNewHome) != 0) 
		{
			_strResponse = "Cannot find folder: " + strNewHome;
			return -1;	// Missing folder
		}
		_strDBHome = strNewHome;
		return 0;
	}

	public BTBarMgr getDB(int idx) {

		// Out-of-range indexes give null instead of throwing, so callers must check for null.
		if(idx >= 0 && idx < getNumSym()) {
			return _arrSym.get(idx);
		}
		return null;		
	}

	public int getNumSym() {
		return _arrSym.size();
	}

	/**
	 * public int loadData(String strSym) - Loads db data for a specific symbol
	 * 
	 * @param strSym (i.e. AAPL)
	 * @return number of data samples or -1 if failed
	 */

	public int loadData(String strSym) {


		// Cleared so that a later call to getResponse does not report a stale message from an
		// earlier call.
		_strResponse = "";

		if(strSym.equals("*")) {
			// Load All Files
			int retLoad = loadDatabase();
			return retLoad;
		}

		BTBarMgr data = new BTBarMgr();


		// Builds the path as home/symbol.txt, e.g. "EUR5" becomes <home>/EUR5.txt.
		String strFnData = _strDBHome +"/" + strSym + "." + DATA_EXT;

		int retData = data.loadData(strFnData);
		_strResponse = data._strResponse;
		// On failure the current symbol list is left untouched and the zero or negative count is
		// passed back.
		if(retData <= 0) {
			return retData;
		}

		// !!! For Now no list
		_arrSym.clear();				// Clear Old Symbols
		// A successful single load replaces every symbol already loaded, so the list then holds
		// exactly one entry.
		_arrSym.add(data);				// Add New One to list

		return retData;

	}

	public int getNumData() {
		return _arrSym.size();
	}

	public String getResponse() {
		return _strResponse;
	}

	public BTBarMgr getBarMgr(int idxData) {
		if(idxData < 0 || idxData >= getNumData()) {
			return null;
		}

		return _arrSym.get(idxData);
	}

	/**
	 * runCmdPerm(verboseLevel) - run BackTest using permutions
	 * 
	 * @param verboseLevel=0 quiet
	 * @return 
	 */
	private int runCmdPerm(int verboseLevel) {



		UtilDateTime dtTimer = new UtilDateTime();
		dtTimer.startTimer();

		// calcGenPerm must run first, with _genMaxBar set, or the run stops here with -3.
		if(_genMaxPerm < 1) {
			_strResponse = "No Permutations loaded!";
			return -3;
		}



		// The run prefix includes the current date and time, so each run writes a new file under
		// the Run subfolder rather than overwriting an earlier one.
		_strFnRunPrefix =  _strDBHome +"/" + RUN_DIR + "/" + "Run" + "_" + UtilDateTime.getCurrentDateTimePrefix();
		UtilFile.makeDirectoryFromFile( _strFnRunPrefix);

		String strFnRun = _strFnRunPrefix + "." + "csv";

		int cntBars = 0;		// Total Bars tested in all runs

		int maxSym = getNumSym();
		// Test only one symbol type
		if(maxSym != 1) {
			_strResponse = "Only one symbol allowed: " + maxSym;
			return -4;
		}

		BTBarMgr data = getDB(0);



		int maxBars = data.getNumBars();
		if(maxBars < 1)
		{
			_strResponse = "No Bars loaded!";
			return -5;
		}

		// Prepare Bitmaps
		initBarBM(maxBars);	

		// This parsed condition is only a container; setCondPerm overwrites its items and bars
		// back on every permutation.
		BTCond cond = BTCond.createCondition("IF HIGH OF 9 BARS AGO > HIGH OF 8 BARS AGO");


		// Main Loop - loop on all permutations		
		for(int idxPerm = 0;idxPerm < _genMaxPerm;idxPerm++) {

			// Prints progress every 10 permutations, e.g. index 160 of 1600 prints "10.00% - 160
			// from 1600".
			if((idxPerm % 10) == 0) {
				// Progress Indicator
				double fPercent = 100.0 * idxPerm / _genMaxPerm;
				System.out.println(String.format("%.2f", fPercent) + "% - " + idxPerm + " from " + _genMaxPerm );
			}

			// Set Condition Permuations for current index
			int retSkip = setCondPerm(cond,idxPerm);

			if(verboseLevel > 0) {
				addLog("Cond#" + String.format("%06d",(idxPerm+1)) + ": [" + retSkip + "]: " + cond);
			}

			// Permutations comparing a value with itself can never pass "Left > Right", so they
			// are skipped and their bars are not counted.
			if(retSkip == 0) {
				continue;		// Skip conditions comparing a value with itself
			}


			// Check all bars
			for(int idxBar = 0;idxBar < maxBars;idxBar++) {

				UtilBitmap bm = getBarBM(idxBar);
				cntBars++;

				BTBar bar = data.getBar(idxBar);

				int retMatch = checkBarCond(cond,data,idxBar,verboseLevel);

				// Any negative code from checkBarCond, including too little history, counts as a
				// mismatch; only 0 sets the bitmap slot.
				if(retMatch < 0) {
					// Mis-match
					if(verboseLevel > 3) {
						addLog(bar.getTxt() + ": MisMatch - " + _strResponse);
					}
				} else {
					// Match found on bar
					if(verboseLevel > 2) {
						addLog(bar.getTxt() + ": Match");
					}

					if(bm != null) {
						bm.setSlot(idxPerm,true);
					}
				}


			}// Bar Loop


		}  // Permutation Loop

		// The speed uses bars tested across all non-skipped permutations, e.g. 1,500,000 bars
		// reports as 1.500 Mill Bars.
		double fBars = cntBars / 1000000.0;
		double fBarsPerSec = dtTimer.endTimerSpeed(cntBars);
		_strResponse = "Completed " + String.format("%.3f",fBars) + " Mill Bars" + "(" + String.format("%.0f",fBarsPerSec) + " per Second)";


		// Generate Report and done
		showBM();


		return 0;
	}


	/**
	 * Writes one row per bar: the bar's text followed by its bitmap text. It depends on runCmdPerm
	 * having set _strFnRunPrefix and loaded symbol 0.
	 */
	private void showBM() {

		List<String> arrOut = new ArrayList<String>();

		BTBarMgr data = getDB(0);
		int maxBars = data.getNumBars();
		for(int idxBar = 0;idxBar < maxBars;idxBar++) {

			BTBar bar = data.getBar(idxBar);

			if(idxBar == 0) {
				// Write Header Row
				arrOut.add("Bar" + "," + "Hits");
			}

			// Report Row
			String strBM = "";

			UtilBitmap bm = getBarBM(idxBar);
			if(bm != null) {
				strBM  = bm.getTxt(4);
			}
			arrOut.add(bar.getTxt() + "," + strBM);
		}

		UtilFile util = new UtilFile();
		String strFnOut = _strFnRunPrefix + ".csv";
		util.writeListToFile(arrOut, strFnOut);		
	}

	private UtilBitmap getBarBM(int idxBar) {
		if(idxBar >= 0  && idxBar < _arrBarBM.size()) {
			return _arrBarBM.get(idxBar);
		}
		return null;
	}


	/**
	 * initBarBM(maxBars) - Creates maxBars internal BitMaps, each with maxBars slots
	 * 
	 * @param maxBars
	 * @return maxBars
	 */
	private	int initBarBM(int maxBars) {
		// Old bitmaps are dropped so that each run starts with every slot clear.
		_arrBarBM.clear();

		for(int idxBar = 0;idxBar < maxBars;idxBar++) {
			UtilBitmap bm = new UtilBitmap(maxBars);
			_arrBarBM.add(bm);
		}


		return maxBars;			
	}


	/**
	 * setCondPerm(cond,idxPat)
	 * 
	 * Sets new condition parameters for given permutation Index
	 * 
	 * The index is split with mixed bases into four digits:
	 *   Left Item (base 4), Left Bars Back (base _genMaxBar),
	 *   Right Item (base 4), Right Bars Back (base _genMaxBar)
	 * 
	 * Items are (O,H,L,C) and the condition tested is Left > Right
	 * 
	 * @param cond - Condition to change
	 * @param idxPat - Permutation Number to use
	 * @return 1=items differ, 2=bars back differ, 0=left and right are identical (skip)
	 */

	private int setCondPerm(BTCond cond,int idxPat) {
		// Example with _genMaxBar=10 and idxPat=57: left item 57%4=1, then 14%10=4 bars back, then
		// right item 1%4=1, then 0 bars back. The items match but the bars back differ, so it
		// returns 2.
		cond.condLBarItem = idxPat % 4;
		int permVal = idxPat / 4;
		cond.condLBarsBack = permVal % _genMaxBar;
		permVal = permVal / _genMaxBar;
		cond.condRBarItem = permVal % 4;
		permVal = permVal / 4;
		cond.condRBarsBack = permVal % _genMaxBar;


		if(cond.condLBarItem != cond.condRBarItem) {
			return 1;		// Different Items
		} 

		if(cond.condLBarsBack != cond.condRBarsBack) {
			return 2;		// Same Items on different Bars
		}

		return 0;
	}



	/**
	 * checkBarCond - tests condition (Left > Right) on a bar
	 * @param cond - Condition to test
	 * @param data
	 * @param idxBar - Index of current bar being tested 
	 * @param verboseLevel - level of verbose output - higher number means more output
	 *                            0 -  none
	 *                            1...+ failure reason in response
	 *                                        
	 * @return 0 if passed, -1 if not enough bars, -2 if comparison false, -3 if no left data, -4 if no right data
	 */
	private int checkBarCond(BTCond cond,BTBarMgr data,int idxBar,int verboseLevel) {


		BTBar bar = data.getBar(idxBar);


		// Bars whose _barNbr is below getMaxBarsBack() return -1 before any look-back bar is
		// fetched.
		if(bar._barNbr < cond.getMaxBarsBack()) {	// Only need min historical data
			if(verboseLevel > 0) {
				_strResponse = "Only " + bar._barNbr + " Bars available - need " + cond.getMaxBarsBack() + " Bars";
			}
			return -1;
		}


		// Looks back condLBarsBack bars from the current index; a null from getBar gives -3.
		BTBar barL = data.getBar(idxBar - cond.condLBarsBack);
		if(barL == null) {

			if(verboseLevel > 0) {
				_strResponse = "Condition failed: No Left Data";
			}

			return -3;
		}
		double fValL = BTCond.getBarValue(barL,cond.condLBarItem);

		BTBar barR = data.getBar(idxBar - cond.condRBarsBack);
		if(barR == null) {
			if(verboseLevel > 0) {
				_strResponse = "Condition failed: No Right Data";
			}

			return -4;
		}
		double fValR = BTCond.getBarValue(barR, cond.condRBarItem);

		// A strict comparison, so equal values fail with -2.
		if(fValL > fValR) 
		{
			return 0;		// Test Comparison	
		}

		if(verboseLevel > 0) {
			// Condition failed
			_strResponse = "Condition failed: " + cond;
		}

		return -2;
	}

	/**
	 * Shows the call order a run needs: log and home, load one symbol, set _genMaxBar,
	 * calcGenPerm, then runCmdPerm. Return codes are not checked here.
	 */
	public static void runEUR() {
		BTMgr bt = new BTMgr();
		bt._log = new UtilLog("C:/Database/BTAll", "BTAll");

		bt.setDBHome("C:/Database/BTAll");

		bt.loadData("EUR5");
		bt.addLog(bt.getResponse());

		bt._percentTarget = 1.0;
		bt._percentStop = 1.0;
		bt._genMaxBar = 10;

		bt.calcGenPerm();

		bt.runCmdPerm(2);
		bt.addLog(bt.getResponse());
	}
	
	// Calculate permutations using current settings
	private void calcGenPerm() {
		
		// Counts every combination of the four digits that setCondPerm decodes, e.g. _genMaxBar=10
		// gives 4*10*4*10 = 1600 indexes, 0 to 1599.
		_genMaxPerm = 4 * _genMaxBar * (4 * _genMaxBar);
	}
	
	public static void main(String[] args) {

		System.out.println("Testing runEUR");

		runEUR();
	}
}
