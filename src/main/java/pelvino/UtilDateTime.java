/*
 * A date (YYYYMMDD) and time (HHMMSS) pair as used by price bars and positions, with comparison,
 * day differences, text forms and a simple speed timer.
 */
package pelvino;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class UtilDateTime {

	private int _nDate = 0;			// YYYYMMDD
	private int _nTime = 0;			// HHMMSS
	private long _timerStart = 0;	// startTimer milliseconds

	public UtilDateTime() {
	}

	public UtilDateTime(UtilDateTime other) {
		_nDate = other._nDate;
		_nTime = other._nTime;
	}

	public void setDate(int nYYYYMMDD) {
		_nDate = nYYYYMMDD;
	}

	public void setTime(int nHHMMSS) {
		_nTime = nHHMMSS;
	}

	public int getYYYYMMDD() {
		return _nDate;
	}

	public int getMonth() {
		return (_nDate / 100) % 100;
	}

	// Occurrence of this week day in its month, e.g. 2 for the second Tuesday
	public int getWeekDayMonth() {
		return ((_nDate % 100) - 1) / 7 + 1;
	}

	//**********************************************
	//	Valid when the date is a real calendar day and the time a real time of day
	//**********************************************
	public boolean isValid() {
		try {
			getDate();
			int nHH = _nTime / 10000, nMM = (_nTime / 100) % 100, nSS = _nTime % 100;
			return _nTime >= 0 && nHH < 24 && nMM < 60 && nSS < 60;
		} catch (Exception e) {
			return false;
		}
	}

	private LocalDate getDate() {
		return LocalDate.of(_nDate / 10000, (_nDate / 100) % 100, _nDate % 100);
	}

	//**********************************************
	//	Compare the first nFields of year, month, day, hour, minute, second: -1, 0 or 1
	//**********************************************
	public int compareDT(UtilDateTime other, int nFields) {
		long nDiv = (long) Math.pow(100, 6 - nFields);
		return Long.compare(getKey() / nDiv, other.getKey() / nDiv);
	}

	private long getKey() {
		return _nDate * 1000000L + _nTime;
	}

	// Days from this date to the other date
	public long getDiffDays(UtilDateTime other) {
		return ChronoUnit.DAYS.between(getDate(), other.getDate());
	}

	//**********************************************
	//	Text: 3 = date, 5 = date and time
	//**********************************************
	public String getTxt(int nFormat) {
		String strDate = String.format("%04d-%02d-%02d", _nDate / 10000, getMonth(), _nDate % 100);
		if (nFormat == 3)
			return strDate;
		return strDate + String.format(" %02d:%02d:%02d", _nTime / 10000, (_nTime / 100) % 100, _nTime % 100);
	}

	@Override
	public String toString() {
		return getTxt(5);
	}

	public void startTimer() {
		_timerStart = System.currentTimeMillis();
	}

	// Count per second since startTimer
	public double endTimerSpeed(long nCount) {
		long nMillis = Math.max(1, System.currentTimeMillis() - _timerStart);
		return nCount * 1000.0 / nMillis;
	}

	public static String getCurrentDateTimeFormatedString(String strPattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(strPattern));
	}

	// File name prefix of the current time down to milliseconds
	public static String getCurrentDateTimePrefix() {
		return getCurrentDateTimeFormatedString("yyyyMMdd_HHmmss_SSS");
	}
}
