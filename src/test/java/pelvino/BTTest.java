/*
 * Exercises the backtest classes: helpers write bar files into a temporary folder, BTBarMgr loads
 * them and is checked for counts, bar text, date range and refusal codes, and BTCond is checked on
 * parsing and printing a comparison. BTRun is checked on statistics over four hand-built
 * positions, and BTMgr on loading every file in a folder and on a full run over a sample file.
 * Each test builds its own objects, so nothing passes between tests except the fixed home folder
 * used by the last one.
 */
package pelvino;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BTTest {

	/**
	 * JUnit fills this with a temporary folder, and every file written by write lands here.
	 */
	@TempDir
	File _dir;

	/**
	 * Writes each string as one line of the named file and returns the full path, which is the
	 * form loadData takes.
	 */
	private String write(String strName, String... arrLine) throws Exception {
		File file = new File(_dir, strName);
		Files.write(file.toPath(), List.of(arrLine));
		return file.getPath();
	}

	/**
	 * Builds a header plus nBars bars dated 20240101 upward with identical prices, adding a Time
	 * column of 093000 when bTime is set; idx 12 gives 20240112, and the two-digit day limits this
	 * to 31 bars.
	 */
	private static String[] bars(int nBars, boolean bTime) {
		String[] arrLine = new String[nBars + 1];
		arrLine[0] = bTime ? "Date,Time,Open,High,Low,Close" : "Date,Open,High,Low,Close";
		for (int idx = 1; idx <= nBars; idx++)
			arrLine[idx] = "202401" + UtilString.fixedInt(idx, 2) + (bTime ? ",093000" : "") + ",1.0,2.0,0.5,1.5";
		return arrLine;
	}

	@Test
	void loadFormatsStatsAndCsv() throws Exception {
		BTBarMgr data = new BTBarMgr();
		assertEquals(12, data.loadData(write("EUR5.txt", bars(12, false))));
		// Bar numbers start at 1 while getBar takes a zero-based index.
		assertEquals(1, data.getBar(0)._barNbr);
		assertEquals("Bar#0001,20240101,   1.00000,   2.00000,   0.50000,   1.50000", data.getBar(0).getTxt());
		assertEquals(20240101, data.getDataMin().getYYYYMMDD());
		assertEquals(20240112, data.getDataMax().getYYYYMMDD());
		assertEquals("EUR5: 12 Days from 2024-01-01 to 2024-01-12 (0.03 years)", data.getStats("Days"));
		// Format 1 pads the symbol to ten characters and the bar count to five digits.
		assertEquals("EUR5      , 00012,20240101,20240112", data.getCSV(1));
		BTBarMgr intra = new BTBarMgr();
		assertEquals(10, intra.loadData(write("M1.txt", bars(10, true))));
		assertEquals(2.0, intra.getBar(9)._barHigh);
		// An appended bar continues the numbering at 13, and its second price argument, 1, reads
		// back as the low.
		BTBar bar = data.addBar(intra.getDataMax(), 3, 1, 2, 2.5, 100);
		assertEquals(13, bar._barNbr);
		assertEquals(1.0, data.getBar(12)._barLow);
	}

	@Test
	void shortOrUnsortedFilesAreRefused() throws Exception {
		BTBarMgr data = new BTBarMgr();
		// Eight bars are refused with -1 while ten load, and a missing file also returns -1.
		assertEquals(-1, data.loadData(write("S.txt", bars(8, false))));
		assertTrue(data._strResponse.startsWith("Missing data in: "));
		assertEquals(-1, data.loadData(_dir + "/none.txt"));
		String[] arrLine = bars(10, false);
		// A 2023 date in the third bar breaks the ascending order, which returns -2 rather than
		// -1.
		arrLine[3] = "20231231,1,2,0.5,1.5";
		assertEquals(-2, data.loadData(write("U.txt", arrLine)));
		assertTrue(data._strResponse.startsWith("Bar Sort Sequence Error"));
		assertEquals("No data yet", data.getStats("Days"));
	}

	@Test
	void conditionParsesAndPrints() {
		// The leading IF is dropped; getTxt keeps the upper-case form so it parses back to itself,
		// and the deeper look-back, 9, becomes the maximum bars back.
		BTCond cond = BTCond.createCondition("IF HIGH OF 9 BARS AGO > LOW OF 8 BARS AGO");
		assertEquals("HIGH OF 9 BARS AGO > LOW OF 8 BARS AGO", cond.getTxt());
		assertEquals("High 9 Bars ago > Low 8 Bars ago", cond.toString());
		assertEquals(9, cond.getMaxBarsBack());
		assertEquals(cond.getTxt(), BTCond.createCondition(cond.getTxt()).getTxt());
		// Without an operator and a right side the text gives null.
		assertNull(BTCond.createCondition("HIGH OF 9 BARS AGO"));
		BTBar bar = BTBar.createBar("20240102,1,2,0.5,1.5", 1);
		// The right-hand item is Low, so this bar yields 0.5.
		assertEquals(0.5, BTCond.getBarValue(bar, cond.condRBarItem));
		assertNull(BTBar.createBar("Date,Open,High,Low,Close", 1));
	}

	@Test
	void runStatsOnKnownPositions() {
		BTRun run = new BTRun();
		// The symbol is trimmed and upper-cased to EUR5; by the trace below, 4.0 is the target
		// percent and 2.0 the stop percent.
		run.startRun(" eur5 ", 12, 4.0, 2.0);
		double[][] arrPos = { { 50, 1 }, { 50, 1 }, { 50, -1 }, { 50, 1 } };
		double[][] arrBar = { { 50, 53, 49.5 }, { 50, 53, 49.5 }, { 50, 52, 47 }, { 50, 50.5, 48 } };
		// Long entries at 50 target 52 and stop at 49, the short targets 48 and stops at 51; highs
		// of 53 reach the target, the short's high of 52 passes 51, and the last low of 48 passes
		// 49.
		int[] arrHit = { 1, 1, -1, -1 };
		for (int idx = 0; idx < 4; idx++) {
			BTPos pos = new BTPos();
			pos._priceEntry = arrPos[idx][0];
			pos._posVol = arrPos[idx][1];
			pos._posDT0 = new UtilDateTime();
			pos._posDT0.setDate(20240109);
			assertEquals(idx + 1, run.addPos(pos));
			BTBar bar = new BTBar();
			bar._barOpen = arrBar[idx][0];
			bar._barHigh = arrBar[idx][1];
			bar._barLow = arrBar[idx][2];
			assertEquals(arrHit[idx], run.checkBar(bar, pos));
		}
		run.calcRunStats();
		// +4%, +4%, short stopped at 51 = -2%, long stopped at 49 = -2%
		assertEquals(4.0, run._runTotalPercent, 1e-9);
		assertEquals(50.0, run._runWinPercent, 1e-9);
		// Gains 4+4=8 against losses 2+2=4 give a profit factor of 2, and the average win of 4
		// over the average loss of 2 gives the payoff ratio of 2.
		assertEquals(2.0, run._runProfitFactor, 1e-9);
		assertEquals(2.0, run._runRobustPayoffRatio, 1e-9);
		assertEquals(0.5, run._runRobustExpectation, 1e-9);
		assertEquals("Total=4.00%, Win=50.00%(2), 4 Positions, ProfitFactor=2.00, CL=2, CW=2, Pattern#0000012, Sym=EUR5, Gain=8.00, Loss=-4.00", run.getTxt(3));
		assertEquals("EUR5      ,0000012,  4.00, 50.00, 2, 2, 2.00,     4,     2,   8.00,  -4.00", run.getTxt(1));
		assertTrue(run.getTxt(5).endsWith("     2.00000,       0.50,"));
		// Format 7 yields only blank columns, and an unknown format returns a message instead of
		// throwing.
		assertEquals("       ,       ,     ,", run.getTxt(7));
		assertEquals("Unknown format: 9", run.getTxt(9));
		assertEquals("2024-01-09 00:00:00(1#2),    4.00%,  50.00000,  52.00000,   2.00000", run.getPos(0).getCSV(2, 0));
		// The +4% position against the -2% one gives -1, so higher profit orders first.
		assertEquals(-1, run.getPos(0).comparePL(run.getPos(2)));
	}

	@Test
	void loadAllWritesDataCsv() throws Exception {
		// BAD.txt holds a single line and is not counted, so only two symbols load and Data.csv
		// holds a header plus one row each.
		write("EUR5.txt", bars(12, false));
		write("GBP.txt", bars(10, false));
		write("BAD.txt", "x");
		BTMgr bt = new BTMgr();
		bt.initMgr(_dir.getPath(), new UtilLog(_dir.getPath(), "BTAll"));
		assertEquals(2, bt.loadData("*"));
		List<String> arrLine = Files.readAllLines(new File(_dir, "Data.csv").toPath());
		assertEquals(List.of("Symbol ,Bars  ,From   , To  ,", "EUR5      , 00012,20240101,20240112", "GBP       , 00010,20240101,20240110"), arrLine);
		// A missing home folder makes setDBHome return -1.
		assertEquals(1, new BTMgr().setDBHome(_dir + "/none") * -1);
	}

	@Test
	void runEURMatchesOnSample() throws Exception {
		// BTMgr.main takes no arguments, so this test uses the fixed home folder and copies a
		// sample from one folder above the working directory; each call is expected to add exactly
		// one file under Run.
		File home = new File("C:/Database/BTAll");
		home.mkdirs();
		Files.copy(new File("../data/EUR5.txt").toPath(), new File(home, "EUR5.txt").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		File[] arrOld = new File(home, "Run").listFiles();
		BTMgr.main(new String[0]);
		File[] arrRun = new File(home, "Run").listFiles();
		assertEquals(arrOld == null ? 1 : arrOld.length + 1, arrRun.length);
		java.util.Arrays.sort(arrRun);
		List<String> arrLine = Files.readAllLines(arrRun[arrRun.length - 1].toPath());
		// A header plus 60 bar lines, and by the last bar more than 100 conditions match.
		assertEquals(61, arrLine.size());
		assertEquals("Bar,Hits", arrLine.get(0));
		// Bar 1 has no history: only same-bar comparisons match (H>O, C>O, O>L, H>L, C>L, H>C)
		assertEquals("Bar#0001,20240102,   1.10000,   1.10370,   1.09761,   1.10147,0001 0003 0080 0081 0083 0121", arrLine.get(1));
		assertTrue(arrLine.get(60).split(",")[6].split(" ").length > 100);
	}
}
