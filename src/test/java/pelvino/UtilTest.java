/*
 * Covers the utility classes one at a time: CSV and word splitting, padded number text, lenient
 * number and yes/no parsing, colour text and arithmetic, date validity and comparison, file name
 * and file helpers, a growing bitmap and the log file. Tests that touch files work inside the
 * temporary folder.
 */
package pelvino;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

	@TempDir
	File _dir;

	@Test
	void csvFieldsAndWords() {
		List<String> arrFld = new ArrayList<String>();
		// Fields are trimmed and an empty field between commas is kept, giving four, while an
		// empty line gives zero.
		assertEquals(4, UtilString.LoadCSVFields(" 1, 2 ,,x ", arrFld));
		assertEquals(List.of("1", "2", "", "x"), arrFld);
		assertEquals(0, UtilString.LoadCSVFields("", new ArrayList<String>()));
		List<String> arrWord = new ArrayList<String>();
		// Repeated separators produce no empty words.
		assertEquals(3, UtilString.convertStringToArray("IF  HIGH >", ' ', arrWord));
		assertEquals(List.of("IF", "HIGH", ">"), arrWord);
		assertEquals("Bar#0007", "Bar#" + UtilString.fixedInt(7, 4));
		assertEquals("EUR5      |", UtilString.padColumn(10, ' ', "EUR5", "|"));
	}

	@Test
	void numbersFromBadTextAreZero() {
		// Non-numeric text and null give 0 instead of an exception, and surrounding blanks are
		// accepted.
		assertEquals(0, UtilMisc.getIntAlways("Date"));
		assertEquals(0, UtilMisc.getIntAlways(null));
		assertEquals(20240102, UtilMisc.getIntAlways(" 20240102 "));
		assertEquals(0.0, UtilMisc.getDoubleAlways(""));
		assertEquals(-1.5, UtilMisc.getDoubleAlways("-1.5"));
		assertTrue(UtilMisc.GetBoolFromText("YES"));
		assertFalse(UtilMisc.GetBoolFromText("NO"));
	}

	@Test
	void colourTextRoundTripClampAndBlend() {
		Color color = new Color(12, 200, 255);
		String strColor = UtilMisc.getColorTxt(color);
		// Colour text separates channels with + as the white example shows, keeping commas out.
		assertFalse(strColor.contains(","));
		assertEquals(color, UtilMisc.setColorTxt(strColor));
		assertEquals(Color.WHITE, UtilMisc.setColorTxt("255+255+255"));
		// Channels are clamped into 0..255, so 300 becomes 255 and -5 becomes 0.
		assertEquals(new Color(255, 0, 0), UtilMisc.colorRGB(300, -5, 0));
		// At 50 percent from black each channel is halved: 100 to 50, 200 to 100.
		assertEquals(new Color(50, 100, 100), UtilMisc.RGBInterpolate(Color.BLACK, new Color(100, 200, 200), 50));
		assertEquals(0.0, UtilMisc.getColorHue(Color.RED), 1e-9);
		// The end of 0..799 maps to the top of -2..1, and the middle of 0..100 maps to -0.5.
		assertEquals(1.0, UtilMisc.projectRanges(799, 0, 799, -2.0, 1.0), 1e-9);
		assertEquals(-0.5, UtilMisc.projectRanges(50, 0, 100, -2.0, 1.0), 1e-9);
		assertEquals(5.0, UtilMisc.CalcDist(3, 4));
	}

	@Test
	void dateValidityCompareAndDays() {
		UtilDateTime dt0 = new UtilDateTime();
		// A fresh date is invalid until set, and 30 February is rejected.
		assertFalse(dt0.isValid());
		dt0.setDate(20240230);
		assertFalse(dt0.isValid());
		dt0.setDate(20240110);
		dt0.setTime(93000);
		assertTrue(dt0.isValid());
		UtilDateTime dt1 = new UtilDateTime(dt0);
		// The second argument sets the depth: 6 includes seconds, so one second later compares as
		// -1, while 3 stops at the date.
		assertEquals(0, dt0.compareDT(dt1, 6));
		dt1.setTime(93001);
		assertEquals(-1, dt0.compareDT(dt1, 6));
		assertEquals(0, dt0.compareDT(dt1, 3));
		dt1.setDate(20280110);
		assertEquals(1, dt1.compareDT(dt0, 6));
		// 2024-01-10 to 2028-01-10 passes one leap day: 366+365+365+365=1461.
		assertEquals(1461, dt0.getDiffDays(dt1));
		assertEquals("2024-01-10", dt0.getTxt(3));
		assertEquals(1, dt0.getMonth());
		// 10 January 2024 is the second Wednesday of its month.
		assertEquals(2, dt0.getWeekDayMonth());
		// After a 5 ms sleep the prefix changes, so it resolves at least milliseconds.
		assertNotEquals(UtilDateTime.getCurrentDateTimePrefix(), sleepThenPrefix());
	}

	private String sleepThenPrefix() {
		UtilMisc.sleepMilliSecs(5);
		return UtilDateTime.getCurrentDateTimePrefix();
	}

	@Test
	void fileNamesAndFiles() {
		assertEquals("EUR5", UtilFile.extractFileName("C:/Database/BTAll/EUR5.txt"));
		assertEquals("a/Pic_1Rot.png", UtilFile.addToFilename("a/Pic_1.png", "Rot"));
		// The dot in the folder name is not taken as the extension.
		assertEquals("a.b/Pic_1.dp", UtilFile.replaceExtension("a.b/Pic_1.png", "dp"));
		assertEquals("a/b/c", UtilFile.convFileSeparator("a\\b/c", '/'));
		String strFn = _dir + "/new/sub/x.ini";
		assertEquals(-1, UtilFile.isDirectory(_dir + "/new"));
		// Writing creates the missing folders, and appending adds no separator, so the file holds
		// two bytes.
		assertEquals(0, UtilFile.writeStringToFile("a", strFn, false));
		assertEquals(0, UtilFile.writeStringToFile("b", strFn, true));
		assertEquals(0, UtilFile.isDirectory(_dir + "/new/sub"));
		assertEquals(2, UtilFile.getFileSize(strFn));
		assertTrue(UtilFile.isFileEqual(strFn, _dir + "/new/../new/sub/x.ini", 4));
		UtilFile util = new UtilFile();
		assertEquals(-1, util.cacheTextFile(_dir + "/missing.txt"));
		assertEquals(0, util.showFile(strFn, "true"));
	}

	@Test
	void bitmapGrowsPastItsSize() {
		// Created with size 2, yet setting slot 1599 works; slot 3 is cleared again, and getTxt
		// lists the set slots ascending as four-digit numbers.
		UtilBitmap bm = new UtilBitmap(2);
		bm.setSlot(1599, true);
		bm.setSlot(3, true);
		bm.setSlot(3, false);
		bm.setSlot(1, true);
		assertEquals("0001 1599", bm.getTxt(4));
	}

	@Test
	void logIsNoDataFile() {
		UtilLog log = new UtilLog(_dir + "/home", "BT");
		log.addLog("hello");
		// The log goes to BT.log in home, so a search for txt files finds none.
		assertEquals(0, new UtilFile().expandFolderByExtension(_dir + "/home", new ArrayList<String>(), "txt"));
		UtilFile util = new UtilFile();
		assertEquals(1, util.cacheTextFile(_dir + "/home/BT.log"));
		assertTrue(util.getFileLine(0).endsWith(" hello"));
	}
}
