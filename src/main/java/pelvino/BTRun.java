/*
 * Backtests one pattern on one symbol. startRun sets the symbol, pattern number and percent target
 * and stop. addPos records each new position and turns those percents into absolute target and
 * stop prices from the entry price. checkBar tests a bar against those prices and sets the exit,
 * and calcRunStats then folds the exited positions into totals, win rate, profit factor, streaks,
 * payoff ratio and expectation. The target and stop prices are held for the latest added position
 * only, so checkBar must follow addPos for the position it checks.
 */
package pelvino;

import java.util.ArrayList;
import java.util.List;

public class BTRun {
	/**
	 * Digit width passed to UtilString.fixedInt for the pattern number in CSV and summary text.
	 */
	public static final int SEQ_LENGTH = 7;
	
	private double _percentTarget = 0.0;
	private double _percentStop = 0.0;

	private double _priceTarget = 0.0;
	private double _priceStop = 0.0;
	
	private int _runSeq = 0;
	private String _runSym = "";
	
	/**
	 * Positions in the order added; each position's _posSeq is its one-based index in this list.
	 */
	private List<BTPos> _arrPos = new ArrayList<BTPos>();
	public double _runTotalPercent = 0.0;
	public double _runWinPercent = 0.0;
	public double _runProfitFactor = 0.0;
	private int _runWinCnt = 0;
	private int _runContinuousLossCnt = 0;
	private int _runContinuousWinCnt = 0;
	private double _runGainPercent = 0.0;
	private double _runLossPercent = 0.0;
	
	/**
	 * The public robustness fields are read by getTxt formats 5 and 7 but are not set in this
	 * class, apart from payoff ratio and expectation in calcRunStats.
	 */
	public int _runRobustSeq = 0;
	public double _runRobustPayoffRatio = 0.0;
	public double _runRobustExpectation = 0.0;
	
	public double _runRobustDropWin = 0.0;
	public double _runRobustDropPF = 0.0;
	public int _runRobustDropState = 0;
	
	
	public void startRun(String strSym, int patSeq, double percentTarget, double percentStop) {
		_runSym = strSym.trim().toUpperCase();
		_runSeq = patSeq;
		_percentTarget = percentTarget;
		_percentStop = percentStop;
		// Only the total and the positions are reset here; win count, streaks, gains and losses
		// keep old values until calcRunStats recomputes them.
		_runTotalPercent = 0.0;
		_arrPos.clear();
	}

	
	public int addPos(BTPos pos) {
		_arrPos.add(pos);
		// One-based: the first position added gets sequence 1.
		pos._posSeq = _arrPos.size();
		
		// Example: entry 50.00 with a 4% target gives offset 2.00, so a long (positive volume)
		// targets 52.00 and a short targets 48.00; zero volume is treated as short.
		double priceOffset = (pos._priceEntry * _percentTarget / 100.0);
		if (pos._posVol > 0) {
			_priceTarget = pos._priceEntry + priceOffset; 
		} else {
			_priceTarget = pos._priceEntry - priceOffset;
		}

		// Stop mirrors the target on the other side: a 2% stop on entry 50.00 gives 49.00 for a
		// long and 51.00 for a short.
		priceOffset = (pos._priceEntry * _percentStop / 100.0);
		if (pos._posVol > 0) {
			_priceStop = pos._priceEntry - priceOffset; 
		} else {
			_priceStop = pos._priceEntry + priceOffset;
		}
		
		return pos._posSeq;
	}
	
	
	/** check a bar against the position target and stop
	 * @param bar 
	 * @param pos
	 * @return > 0 profit bias, <0 stop loss bias, 0 none (didn't hit target or stop)
	 */
	public int checkBar(BTBar bar, BTPos pos) {
		// For longs the stop is tested before the target, so a bar that spans both counts as a
		// stop-out; the stop uses <= while the target needs a strict >.
		if (pos._posVol > 0) {
			if (bar._barLow <= _priceStop) {
				// If even the bar high is at or below the stop, the bar opened past it, so the
				// exit is the open price (-2); otherwise the exit is the stop price itself (-1).
				if (bar._barHigh <= _priceStop) {
					pos.setExit(bar._barOpen);
					return -2;
				} else {
					pos.setExit(_priceStop);
					return -1;
				}
			} else if (bar._barHigh > _priceTarget) {
				// Whole bar at or above target means it opened past it: exit at the open (+2); a
				// target reached inside the bar exits at the target price (+1).
				if (bar._barLow >= _priceTarget) {
					pos.setExit(bar._barOpen);
					return +2;
				} else {
					pos.setExit(_priceTarget);
					return +1;
				}
			} else {
				return 0;
			}
		} else {
			// Shorts mirror longs: the stop lies above entry and is tested against the bar high,
			// the target lies below and is tested against the bar low.
			if (bar._barHigh >= _priceStop) {
				if (bar._barLow >= _priceStop) {
					pos.setExit(bar._barOpen);
					return -2;
				} else {
					pos.setExit(_priceStop);
					return -1;
				}
			} else if (bar._barLow < _priceTarget) {
				if (bar._barHigh <= _priceTarget) {
					pos.setExit(bar._barOpen);
					return +2;
				} else {
					pos.setExit(_priceTarget);
					return +1;
				}
			} else {
				return 0;
			}
		}
	}

	
	public int getNumPos() {
		return _arrPos.size();
	}
	
	
	public String toString() {
		return getTxt(3);
	}
	
	
	/** Gets text description for input output formatting
	 * @param nFormat 0=labels, 1=csv, 2=run status, 3=run summary, 4=robustness labels, 5=robustness data, 6=drop labels, 7=drop status
	 * @return text
	 */
	public String getTxt(int nFormat) {
		
		if (nFormat == 0) {
			// labels
			return "Symbol    ,Pattern, Total,  Prob,CL,CW,   PF,Trades,Winner,  Gains,Lossses";
		} else if (nFormat == 1) {
			// data
			String strSym = String.format("%-10.10s", _runSym);
			// Symbol is padded or cut to 10 characters so each CSV row lines up under the format 0
			// labels.
			return strSym + "," + UtilString.fixedInt(_runSeq, SEQ_LENGTH) +
					"," + String.format("%6.2f", _runTotalPercent) +
					"," + String.format("%6.2f", _runWinPercent) +
					"," + String.format("%2d", _runContinuousLossCnt) +
					"," + String.format("%2d", _runContinuousWinCnt) + 
					"," + String.format("%5.2f", _runProfitFactor) + 
					"," + String.format("%6d", _arrPos.size()) +
					"," + String.format("%6d", _runWinCnt) +
					"," + String.format("%7.2f", _runGainPercent) +
					"," + String.format("%7.2f", _runLossPercent);
					
		} else if (nFormat == 2) {
			// Running status
			return "Total=" + UtilString.formatDoublePrecison(_runTotalPercent, 2) + "%, " +
				"Win=" + UtilString.formatDoublePrecison(_runWinPercent, 2) + "%(" + _runWinCnt + "), " +
				_arrPos.size() + " Positions, " +
					"Target=" + UtilString.formatDoublePrecison(_priceTarget, BTPos.PRC_PREC) + "(" + UtilString.formatDoublePrecison(_percentTarget, 2) + "%), " +
					"Stop=" + UtilString.formatDoublePrecison(_priceStop, BTPos.PRC_PREC) + "(" + UtilString.formatDoublePrecison(_percentStop, 2) + "%)," ;
		} else if (nFormat == 3) {
			// New Run summary
			return "Total=" + UtilString.formatDoublePrecison(_runTotalPercent, 2) + "%, " +
				"Win=" + UtilString.formatDoublePrecison(_runWinPercent, 2) + "%(" + _runWinCnt + "), " + 
				_arrPos.size() + " Positions, " +
				"ProfitFactor=" + String.format("%.2f", _runProfitFactor) + ", " +
				"CL=" + _runContinuousLossCnt + ", " +
				"CW=" + _runContinuousWinCnt + ", " +
				"Pattern#" + UtilString.fixedInt(_runSeq, SEQ_LENGTH) + ", " +
				"Sym=" + _runSym + ", " +
				"Gain=" + String.format("%.2f", _runGainPercent) + ", " +
				"Loss=" + String.format("%.2f", _runLossPercent);
					
		} else if (nFormat == 4) {
			// labels
			return "Count,Target,  Stop,Win Rate,Profit Factor,Trades,Payoff Ratio,Expectation,";
		} else if (nFormat == 5) {
			// data
			return String.format("%5d,", _runRobustSeq) +
					String.format("%6.2f,", _percentTarget) +
					String.format("%6.2f,", _percentStop) +
					String.format("%8.2f,", _runWinPercent) +
					String.format("%13.5f,", _runProfitFactor) +
					String.format("%6d,", getNumPos()) +
					String.format("%12.5f,", _runRobustPayoffRatio) +
					String.format("%11.2f,", _runRobustExpectation);
		} else if (nFormat == 6) {
			// robustness label
			return "DropWin, DropPF,Status,";
			
		} else if (nFormat == 7) {
			// robustness status
			if (_runRobustDropState < 1) {
				// A drop state of 0 or less prints blank cells of the same widths as a filled row,
				// keeping columns aligned.
				return "       ,       ,     ,";
			} else {
				String strRef = "";
				switch(_runRobustDropState) {
					case 1 : strRef = "Below"; break;
					case 2 : strRef = "Ref  "; break;
					case 3 : strRef = "Above"; break;
					default : strRef = "     "; break;
				}
				return String.format("%7.2f,", _runRobustDropWin) +
					String.format("%7.2f,", _runRobustDropPF) +
					strRef + ",";
			}
		} else {
			// Unrecognised format codes return a message instead of throwing.
			return "Unknown format: " + nFormat;
		}
	}

	
	/** reset run targets, stops, totals and positions
	 * 
	 */
	public void closeRun() {
		// Unlike startRun, this also zeroes the target and stop prices; symbol, pattern number and
		// computed stats stay as they are.
		_percentTarget = 0.0;
		_percentStop = 0.0;

		_priceTarget = 0.0;
		_priceStop = 0.0;
		_runTotalPercent = 0.0;
		_arrPos.clear();
	}

	
	public void calcRunStats() {
		// Every stat is rebuilt from zero, so this can be called again after more positions are
		// added.
		_runTotalPercent = 0.0;
		_runWinCnt = 0;
		_runContinuousLossCnt = 0;
		_runContinuousWinCnt = 0;
		_runGainPercent = 0.0;
		_runLossPercent = 0.0;
		
		int continuousWinCnt = 0;
		int continuousLossCnt = 0;
		
		int maxPos = getNumPos();
		for (int idxPos=0; idxPos<maxPos; idxPos++) {			
			BTPos pos = getPos(idxPos);
			// A position with no exit price (0 or less) is skipped here, yet it still counts in
			// maxPos for the win rate and the loss count below.
			if (pos._priceExit <= 0) {
				continue;
			}
			// The previous position by index (null for the first) lets a streak grow only when it
			// has the same sign. Example: percents +1, +2, -1, +3 give a best win streak of 2 and
			// a best loss streak of 1.
			BTPos posPrev = getPos(idxPos-1);
			
			_runTotalPercent += pos._posPercent;
			// A position with exactly 0 percent falls to the loss branch.
			if (pos._posPercent > 0) {
				_runWinCnt++;
				_runGainPercent += pos._posPercent;
				
				continuousLossCnt = 0;
				if (continuousWinCnt == 0) {
					continuousWinCnt = 1;
				} else if (posPrev != null && posPrev._posPercent > 0) {
					continuousWinCnt++;
				}
				if (_runContinuousWinCnt < continuousWinCnt) {
					_runContinuousWinCnt = continuousWinCnt;
				}
			} else {
				_runLossPercent += pos._posPercent;
				
				continuousWinCnt = 0;
				if (continuousLossCnt == 0) {
					continuousLossCnt = 1;
				} else if (posPrev != null && posPrev._posPercent <= 0) {
					continuousLossCnt++;
				}
				if (_runContinuousLossCnt < continuousLossCnt) {
					_runContinuousLossCnt = continuousLossCnt;
				}
			}
		}
		
		_runWinPercent = 0.0;
		if (maxPos > 0) {
			// Example: 3 winners among 4 positions gives 75.0.
			_runWinPercent = 100.0 * _runWinCnt / maxPos; 
		}
		
		_runProfitFactor= 0.0;
		// Gains over absolute losses, e.g. gains 6.0 and losses -2.0 give 3.00; gains with no
		// losses are capped at 99.99; with neither it stays 0.
		if (_runLossPercent < 0) {
			_runProfitFactor = -_runGainPercent / _runLossPercent;
		}
		if (_runLossPercent == 0 && _runGainPercent > 0) {
			_runProfitFactor = 99.99;
		}
		
		double avgGainTrd = 0.0;
		if (_runWinCnt > 0) {
			avgGainTrd = _runGainPercent / _runWinCnt;
		}
		double avgLossTrd = 0.0;
		// Losers are all positions that are not winners, including any without an exit.
		int runLossCnt = (maxPos - _runWinCnt);
		if (runLossCnt > 0) {
			avgLossTrd = _runLossPercent / runLossCnt;
		}

		// Payoff ratio is average win over absolute average loss, e.g. 2.0 and -1.0 give 2.0.
		// Expectation p*(R+1)-1 equals p*R minus the loss probability: 50% wins with R 2.0 gives
		// 0.5.
		_runRobustPayoffRatio = 0.0;
		if (avgLossTrd < 0) {
			_runRobustPayoffRatio = avgGainTrd / (-avgLossTrd);
		}
		
		// expectation = (Probability of Win x Payoff Ratio) - Probability of Loss
		_runRobustExpectation = ((_runWinPercent / 100.0) * (_runRobustPayoffRatio + 1.0) - 1.0);
	}

	
	public BTPos getPos(int idxPos) {
		// Out-of-range indexes return null rather than throwing; calcRunStats relies on this for
		// index -1.
		if (idxPos < 0 || idxPos >= getNumPos()) {
			return null;
		}
		return _arrPos.get(idxPos);
	}

}
