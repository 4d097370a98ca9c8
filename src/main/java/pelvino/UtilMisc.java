/*
 * Number parsing that never throws, colours as "r+g+b" text (one CSV field, no comma), colour
 * blending, range projection and small geometry helpers.
 */
package pelvino;

import java.awt.Color;
import java.util.Random;

public class UtilMisc {

	private static Random _rand = new Random();

	//**********************************************
	//	Numbers from text: 0 when the text is not a number
	//**********************************************
	public static double getDoubleAlways(String strValue) {
		try {
			return Double.parseDouble(strValue.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getIntAlways(String strValue) {
		return (int) getDoubleAlways(strValue);
	}

	public static boolean GetBoolFromText(String strValue) {
		if (strValue == null)
			return false;
		strValue = strValue.trim();
		return strValue.equalsIgnoreCase("YES") || strValue.equalsIgnoreCase("TRUE")
				|| strValue.equalsIgnoreCase("ON") || strValue.equals("1");
	}

	//**********************************************
	//	Colour as text "r+g+b" and back
	//**********************************************
	public static String getColorTxt(Color color) {
		if (color == null)
			return "";
		return color.getRed() + "+" + color.getGreen() + "+" + color.getBlue();
	}

	public static Color setColorTxt(String strColor) {
		String[] arrRGB = (strColor == null ? "" : strColor).split("\\+");
		int[] nRGB = new int[3];
		for (int idx = 0; idx < 3 && idx < arrRGB.length; idx++)
			nRGB[idx] = getIntAlways(arrRGB[idx]);
		return colorRGB(nRGB[0], nRGB[1], nRGB[2]);
	}

	public static Color colorRandom() {
		return new Color(_rand.nextInt(256), _rand.nextInt(256), _rand.nextInt(256));
	}

	// Colour with each channel clamped to 0..255
	public static Color colorRGB(int nR, int nG, int nB) {
		return new Color(clamp(nR), clamp(nG), clamp(nB));
	}

	private static int clamp(int nValue) {
		return Math.max(0, Math.min(255, nValue));
	}

	// Colour fPercent (0..100) of the way from color1 to color2
	public static Color RGBInterpolate(Color color1, Color color2, double fPercent) {
		double fFac = fPercent / 100.0;
		return colorRGB((int) (color1.getRed() + (color2.getRed() - color1.getRed()) * fFac),
				(int) (color1.getGreen() + (color2.getGreen() - color1.getGreen()) * fFac),
				(int) (color1.getBlue() + (color2.getBlue() - color1.getBlue()) * fFac));
	}

	// Hue 0..1
	public static double getColorHue(Color color) {
		return Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null)[0];
	}

	//**********************************************
	//	Linear map of fValue from fInMin..fInMax onto fOutMin..fOutMax
	//**********************************************
	public static double projectRanges(double fValue, double fInMin, double fInMax, double fOutMin, double fOutMax) {
		if (fInMax == fInMin)
			return fOutMin;
		return fOutMin + (fValue - fInMin) * (fOutMax - fOutMin) / (fInMax - fInMin);
	}

	public static double CalcDist(double fDX, double fDY) {
		return Math.sqrt(fDX * fDX + fDY * fDY);
	}

	public static double AngleToRadian(double fAngleDeg) {
		return Math.toRadians(fAngleDeg);
	}

	public static void sleepMilliSecs(long nMilliSecs) {
		try {
			Thread.sleep(nMilliSecs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
