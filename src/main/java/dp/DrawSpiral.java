/*
 * Describes a spiral drawn around a centre point: point count, number of rounds, maximum radius in
 * pixels, and a start and end color. A spiral is either read from one comma-separated line by
 * createSpiral, written back by getTxt in the same seven-field order, or built interactively by
 * promptSpiral.
 */
package dp;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import pelvino.UtilGUI;
import pelvino.UtilMisc;
import pelvino.UtilString;

public class DrawSpiral {
	public int _maxPt;		// maximum points in spiral
	public int _centerX;
	public int _centerY;
	public double  _fRounds;	// number of spiral rounds
	public double _fRadius;	// max radius of spiral in pixels
	public Color _colorStart;
	public Color _colorEnd;

	//**************************
	//	Create Spiral
	//**************************
	public static DrawSpiral createSpiral(String strValue) {
		List<String> arrCSV = new ArrayList<String>();
		int maxFld = UtilString.LoadCSVFields(strValue, arrCSV);
		// All seven fields are needed, in the order count, centre X, centre Y, rounds, radius,
		// start color, end color; fewer fields give null.
		if (maxFld < 7)
			return null;
		DrawSpiral sp = new DrawSpiral();
		sp._maxPt = UtilMisc.getIntAlways(arrCSV.get(0));
		sp._centerX = UtilMisc.getIntAlways(arrCSV.get(1));
		sp._centerY = UtilMisc.getIntAlways(arrCSV.get(2));
		sp._fRounds = UtilMisc.getDoubleAlways(arrCSV.get(3));
		sp._fRadius = UtilMisc.getDoubleAlways(arrCSV.get(4));
		sp._colorStart = UtilMisc.setColorTxt(arrCSV.get(5));
		sp._colorEnd = UtilMisc.setColorTxt(arrCSV.get(6));
		return sp;
	}
	

	@Override
	public String toString() {
		return "max="+_maxPt + " x=" + _centerX + " Y=" + _centerY
				+" Rounds="+ _fRounds
				+" Radius="+ _fRadius
				+" Start="+ UtilMisc.getColorTxt(_colorStart)
				+" End="+ UtilMisc.getColorTxt(_colorEnd)
						;
	}

	public String getTxt() {
		// The leading empty string makes the first + a string concatenation rather than an int sum
		// of _maxPt and _centerX.
		String strTxt = ""+_maxPt+","+_centerX+","+_centerY+","
				+_fRounds + "," + _fRadius + ","
				+UtilMisc.getColorTxt(_colorStart) +","
				+UtilMisc.getColorTxt(_colorEnd);
		return strTxt;
	}

	//**************************
	//	Prompt for Spiral Parameters
	//**************************
	public static DrawSpiral promptSpiral(Component component, int nX0, int nY0) {
		// The centre comes from the caller, and each prompt offers a default (60 points, 3 rounds,
		// 100 pixel radius).
		DrawSpiral sp = new DrawSpiral();
		sp._centerX = nX0;
		sp._centerY = nY0;
		String strTxt = UtilGUI.prompText("Max points:", "Spiral", "60", component);
		sp._maxPt = UtilMisc.getIntAlways(strTxt);
		// A value below its minimum (10 points, 1 round, 50 pixels) ends the prompt with null at
		// once, so the later questions are not asked.
		if (sp._maxPt < 10)
			return null;
		strTxt = UtilGUI.prompText("Rounds:", "Spiral", "3", component);
		sp._fRounds = UtilMisc.getDoubleAlways(strTxt);
		if (sp._fRounds < 1)
			return null;
		strTxt = UtilGUI.prompText("Radius:", "Spiral", "100", component);
		sp._fRadius = UtilMisc.getDoubleAlways(strTxt);
		if (sp._fRadius < 50)
			return null;
		// The two color prompts are offered red and yellow as starting colors, and their results
		// are stored as returned.
		Color color = new Color(255,0,0);
		sp._colorStart = UtilGUI.promptColor(component, "Start Color",color);
		color = new Color(255,255,0);
		sp._colorEnd = UtilGUI.promptColor(component, "End Color",color);
		return sp;
	}

}
