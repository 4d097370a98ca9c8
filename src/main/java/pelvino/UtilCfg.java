/*
 * Reads and writes entries of one INI file through ini4j's Wini, creating an empty file first when
 * it is missing. GetIniTxt discards the loaded copy and rereads the file on every call, and when
 * an entry is missing it stores the default, so reads can add entries. SetIniTxt and deleteVar
 * reuse the loaded copy and write to disk only when something changes. The typed getters and
 * setters convert YES/NO, integers, doubles and colours to and from text and all go through
 * GetIniTxt or SetIniTxt. Failures print a stack trace and become -1 or an empty string.
 */
package pelvino;

import java.awt.Color;
import java.io.File;
import java.util.Locale;

import org.ini4j.Wini;

public class UtilCfg {
	private String _strFnCfg = null;
	/**
	 * In-memory copy of the file; null until the first load, and reset by GetIniTxt and Refresh.
	 */
	private Wini _winIni;  
	
	public UtilCfg(String strFnCfg) { 
		_strFnCfg = strFnCfg;
	}
	
	
/**
 * Manual exercise against a fixed file: a read, a refresh, repeated and changed writes, a new key
 * and a new section, all of which modify that file.
 */
private static void testCfg() {
	UtilCfg cfg =  new UtilCfg("C:/Database/RTPM/RTPM.ini");
	
	String strVal = cfg.GetIniTxt("Portfolio", "PercentTarget", "4.0");
	System.out.println("Portfolio - PercentTarget=" + strVal);

	strVal = cfg.GetIniTxt("Portfolio", "PercentTarget", "4.0");
	int ret = cfg.Refresh();
	System.out.println("Portfolio - ret=" + ret);
	
	strVal = cfg.GetIniTxt("Portfolio", "PercentTarget", "4.0");

	int retSet = cfg.SetIniTxt("Portfolio", "PercentTarget", "5.0");
	retSet = cfg.SetIniTxt("Portfolio", "PercentTarget", "6.0");
	retSet = cfg.SetIniTxt("Portfolio", "PercentTarget", "5.000");
	// add new one
	retSet = cfg.SetIniTxt("Portfolio", "PercentTarget3", "6.0");
	System.out.println("Portfolio - retSet=" + retSet);

	// add new section
	retSet = cfg.SetIniTxt("PortfolioX", "PercentTarget3", "18.0");
}


public int Refresh() {
	// update in memory copy of cfg from disk copy
	try {
		// With nothing loaded yet Refresh does nothing and returns 0; otherwise it drops the copy
		// and rereads the file.
		if (_winIni != null) {
			_winIni = null;
		} else {
			return 0;
		}
		if (!UtilFile.isFileExisting(_strFnCfg)) {
			// create empty file
			UtilFile.writeStringToFile("", _strFnCfg, false);
		}
		_winIni = new Wini(new File(_strFnCfg));	
		
		return 0;
		
	} catch(Exception e) {
		e.printStackTrace();
		return -1;
	}	
}


/** for testing
 * @param args
 */
public static void main(String[] args) {
	testCfg();
}

	
	
	// read a cfg file entry and return value
	public String GetIniTxt(String strSect, String strName, String strDflt)
	{
		String strValue;
		try {
			
			// do we need to reload for real time
			boolean bLive = true;
			// bLive is always true, so every read rereads the file and picks up edits made outside
			// this object.
			if (bLive) {
				_winIni = null; 
			}
			
			if (_winIni == null) {
				if (!UtilFile.isFileExisting(_strFnCfg)) {
					// create empty file
					UtilFile.writeStringToFile("", _strFnCfg, false);
				}
				_winIni = new Wini(new File(_strFnCfg)); 
			}
			strValue = _winIni.get(strSect, strName);
			// A missing entry returns the default and also stores it, so the next read finds it in
			// the file.
			if (strValue == null) {
				// value doesn't currently exist, so use default and write it to disk.
				strValue = strDflt;
				_winIni.put(strSect, strName, strDflt);
				_winIni.store();
			}

			return strValue;
			
		} catch(Exception e) {
			e.printStackTrace();
			// On failure the result is an empty string, not the default.
			return "";
		}
	}

	
	// write a cfg file entry and return status
	public int SetIniTxt(String strSect, String strName, String strValue)
	{
		try {
			if (_winIni == null) {
				if (!UtilFile.isFileExisting(_strFnCfg)) {
					// create empty file
					UtilFile.writeStringToFile("", _strFnCfg, false);
				}
				_winIni = new Wini(new File(_strFnCfg)); 
			}
			
			// check if there is nothing to do
			String strValueIni = _winIni.get(strSect, strName);
			// Values are compared as text, so "5.0" and "5.000" differ and cause a write, while an
			// identical value skips the disk write.
			if (strValueIni != null && strValueIni.equals(strValue)) {
				// values are the same					
			} else {
				// replace or create line				
				_winIni.put(strSect, strName, strValue);
				_winIni.store();
			}
			return 0;

	} catch(Exception e) {
		e.printStackTrace();
		return -1;
	}	
}
	
	public String toString() {
		return "Cfg=" + _strFnCfg;
	}
	
	
	public boolean GetIniYesNo(String strSect, String strName, boolean bDflt)
	{
		// The boolean default is stored as YES or NO and the text read back is parsed by
		// UtilMisc.GetBoolFromText.
		String strDflt = "YES"; 
		if (!bDflt) {
			strDflt = "NO";
		}
		String strValue = GetIniTxt(strSect, strName, strDflt);	
		
		boolean bVal = UtilMisc.GetBoolFromText(strValue);
		return bVal;		
	}
	
	public int GetIniInt(String strSect, String strName, int nDflt)
	{
		// Defaults are turned into text so a missing entry is written in the same form it will be
		// parsed from.
		String strDflt = String.format("%d", nDflt); 
		String strValue = GetIniTxt(strSect, strName, strDflt);	
		
		int nVal = UtilMisc.getIntAlways(strValue);
		return nVal;		
	}
	
	public double GetIniDouble(String strSect, String strName, double fDflt)
	{
		String strDflt = String.format(Locale.ROOT, "%.4f", fDflt); 
		String strValue = GetIniTxt(strSect, strName, strDflt);	
		
		double fVal = UtilMisc.getDoubleAlways(strValue);
		return fVal;		
	}
	
	
	public int SetIniYesNo(String strSect, String strName, boolean bOnOff)
	{
		String strDflt = "YES"; 
		if (!bOnOff) {
			strDflt = "NO";
		}
		return SetIniTxt(strSect, strName, strDflt);		
	}
	
	public int SetIniInt(String strSect, String strName, int nVal)
	{
		String strDflt = String.format("%d", nVal); 
		return SetIniTxt(strSect, strName, strDflt);		
	}
	
	public int SetIniDouble(String strSect, String strName, double fVal, int nPrec)
	{
		String strDflt = UtilString.formatDoublePrecison(fVal, nPrec); 
		
		return SetIniTxt(strSect, strName, strDflt);		
	}
	
	
	public int deleteVar(String strSect, String strName) {
		try {
			if (_winIni == null) {
				if (!UtilFile.isFileExisting(_strFnCfg)) {
					// create empty file
					UtilFile.writeStringToFile("", _strFnCfg, false);
				}
				_winIni = new Wini(new File(_strFnCfg)); 
			}
			
			// check if there is nothing to do
			String strValueIni = _winIni.get(strSect, strName);
			// Returns 1 when the entry is absent, 0 after removing it and -1 on error, so callers
			// can tell a no-op from a deletion.
			if (strValueIni == null) {
				// nothing to do
				return 1;
			}

			// remove variable from section
			_winIni.remove(strSect, strName);
			_winIni.store();
			
			return 0;			
		} catch(Exception e) {
			e.printStackTrace();
			return -1;
		}	
	}
	
	
	public int SetIniColor(String strSect, String strName, Color clr) {
		String strValue = UtilMisc.getColorTxt(clr);
		return SetIniTxt(strSect, strName, strValue);
	}
	
	public Color GetIniColor(String strSect, String strName) {
		// Fallback colour text, returned and written to the file when the entry is missing, then
		// parsed by UtilMisc.setColorTxt.
		String strDflt = "255+255+255";
		String strValue = GetIniTxt(strSect, strName, strDflt);
		return UtilMisc.setColorTxt(strValue);
	}

}
