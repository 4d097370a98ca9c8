/*
 * Text helpers: splitting a line into trimmed comma-separated fields or into words, and fixed-width
 * formatting of numbers and columns.
 */
package pelvino;

import java.util.List;
import java.util.Locale;

public class UtilString {

	//**********************************************
	//	Load comma separated fields (trimmed) into arrFld, returns the number of fields
	//**********************************************
	public static int LoadCSVFields(String strLine, List<String> arrFld) {
		if (strLine == null || strLine.trim().isEmpty())
			return 0;
		for (String strFld : strLine.split(",", -1))
			arrFld.add(strFld.trim());
		return arrFld.size();
	}

	//**********************************************
	//	Split text at cSep into arrFld, empty tokens skipped, returns the number of tokens
	//**********************************************
	public static int convertStringToArray(String strText, char cSep, List<String> arrFld) {
		if (strText == null)
			return 0;
		for (String strFld : strText.split(java.util.regex.Pattern.quote(String.valueOf(cSep)))) {
			if (!strFld.isEmpty())
				arrFld.add(strFld);
		}
		return arrFld.size();
	}

	//**********************************************
	//	Zero padded integer, e.g. fixedInt(7, 4) = "0007"
	//**********************************************
	public static String fixedInt(int nValue, int nWidth) {
		return String.format("%0" + nWidth + "d", nValue);
	}

	public static String formatDoublePrecison(double fValue, int nPrec) {
		return String.format(Locale.ROOT, "%." + nPrec + "f", fValue);
	}

	//**********************************************
	//	Pad text with cPad to nWidth characters, then append strEnd
	//**********************************************
	public static String padColumn(int nWidth, char cPad, String strText, String strEnd) {
		StringBuilder sb = new StringBuilder(strText);
		while (sb.length() < nWidth)
			sb.append(cPad);
		return sb + strEnd;
	}
}
