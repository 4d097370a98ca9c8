/*
 * Holds one pixel of a drawing sequence with its position, color, optional spiral index and
 * per-point values, and converts it to and from text. getTxt writes x, y, color, elevation,
 * distance and misc as one comma-separated line, and createPt reads the first four of those fields
 * back, so both must keep the same field order.
 */
package dp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pelvino.UtilMisc;
import pelvino.UtilString;

public class DrawPoint {
	public int _ptIdx;		// index of draw point in object draw seq
	public int _ptX;		// X position of point
	public int _ptY;		// Y position of point
	public Color _ptColor;  // color of pixel point
	public int _ptIdxSpiral = -1;	// index of point in draw spiral (if any)
	public double _ptDist;		// distance of point from spiral centre;
	public double _ptElevation;		// elevation of point from 2D surface (-1000 to +2000)
	public double _ptMisc;		// miscellaneous value

	//**************************
	//	Invert Color
	//**************************
	public Color InvertColor() {
		// Invert the color of this point
		int nR = _ptColor.getRed();
		int nG = _ptColor.getGreen();
		int nB = _ptColor.getBlue();
		// Each channel is mirrored around 255, so red (255,0,0) becomes (0,255,255); the result is
		// a new opaque Color and _ptColor itself is left unchanged.
		nR = 255 - nR;	nG = 255 - nG;	nB = 255 - nB;
		Color colorInvert = new Color(nR,nG,nB);
		return colorInvert;
	}

	@Override
	public String toString() {
		// The index is shown one-based, so a point with _ptIdx 0 prints as "1#".
		return (_ptIdx+1)+"# X="+_ptX+" Y="+_ptY
				+" Color="+UtilMisc.getColorTxt(_ptColor)
				+ " (Spiral=" + _ptIdxSpiral
				+ " Dist=" + String.format("%.2f", _ptDist)
				+ " Misc=" + String.format("%.2f", _ptMisc)
				+ " Elev=" + String.format("%.2f", _ptElevation)
				+")";
	}

	public String getTxt() {
		String strTxt = _ptX+ ","+ _ptY+ ","+ UtilMisc.getColorTxt(_ptColor)+ ","
				+ String.format(Locale.ROOT, "%.2f", _ptElevation)+ ","
				+ String.format(Locale.ROOT, "%.2f", _ptDist)+ ","
				+ String.format(Locale.ROOT, "%.2f", _ptMisc);
		return strTxt;
	}

	//**************************
	//	Create New DrawPoint
	//**************************
	public static DrawPoint createPt(String strValue) {
		List<String> arrCSV = new ArrayList<String>();
		int maxFld = UtilString.LoadCSVFields(strValue, arrCSV);
		// Lines with fewer than five fields give null; a parsed point keeps the default index 0
		// and spiral index -1.
		if (maxFld < 5)
			return null;
		DrawPoint pt = new DrawPoint();
		pt._ptX = UtilMisc.getIntAlways(arrCSV.get(0));
		pt._ptY = UtilMisc.getIntAlways(arrCSV.get(1));
		pt._ptColor = UtilMisc.setColorTxt(arrCSV.get(2));
		pt._ptElevation = UtilMisc.getDoubleAlways(arrCSV.get(3));
		return pt;
	}

	//**************************
	//	Set Elevation
	//**************************
	public int setElevation(double newElev) {
		// Clamps to the -1000..2000 range first, so a request of 2500 is stored as 2000.
		if (newElev < DPMgr.PIC_ELEV_MIN) newElev = DPMgr.PIC_ELEV_MIN;
		if (newElev > DPMgr.PIC_ELEV_MAX) newElev = DPMgr.PIC_ELEV_MAX;
		// The check uses the clamped value, so asking for 2500 on a point already at 2000 returns
		// 1 (no change), while any real update returns 0.
		if (newElev == _ptElevation)
			return 1;		// no change
		_ptElevation = newElev;
		return 0;
	}

}
