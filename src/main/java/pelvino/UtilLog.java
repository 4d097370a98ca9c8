/*
 * Log file <home>/<name>.log: each line is time-stamped, appended and echoed to standard output.
 */
package pelvino;

import java.io.File;

public class UtilLog {

	private String _strHome;
	private String _strFnLog;

	public UtilLog(String strHome, String strName) {
		_strHome = strHome;
		new File(strHome).mkdirs();
		_strFnLog = strHome + "/" + strName + ".log";
	}

	public String getHome() {
		return _strHome;
	}

	public synchronized void addLog(String strMsg) {
		String strLine = UtilDateTime.getCurrentDateTimeFormatedString("yyyy-MM-dd HH:mm:ss.SSS") + " " + strMsg;
		System.out.println(strLine);
		UtilFile.writeStringToFile(strLine + System.lineSeparator(), _strFnLog, true);
	}
}
