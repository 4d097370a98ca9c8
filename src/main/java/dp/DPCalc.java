/*
 * Background thread that renders one of four patterns, chosen by the manager's draw mode: a
 * spirograph-like curve, the Mandelbrot set, a Barnsley fern, or a color field interpolated from
 * the manager's points. run reads the frame size through resetRun, allocates a separate enlarged
 * buffer when the high-res factor is above 1, then draws. When drawing ends it hands the image to
 * the manager, logs, and clears the manager's running flag. Every pixel goes through setPixel,
 * which clips to _cx/_cy and chooses the target buffer. Progress is kept in _percent for polling
 * through getPercent.
 */
package dp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pelvino.UtilMisc;

///////////////////////////////////////////////////////////////////////////////
/** Drawing calculations; calculates regions between points and other
 ** patterns (spiral, Mandelbrot, fern).  **/
///////////////////////////////////////////////////////////////////////////////

public class DPCalc extends Thread
{
    //=========================================================================
    public DPCalc (DPMgr mgr)
    {
        _mgr = mgr;
    }

    private void repaint (Rectangle rect)
    {
        // Screen repaints happen only at normal size; with a high-res factor the drawing goes into
        // _imageHiRes, which the area does not display.
        if (_highResFactor <= 1) {
            _mgr.getArea().repaint (rect);
        }
    }

    private void repaint ()
    {
        if (_highResFactor <= 1) {
            _mgr.getArea().repaint();
        }
    }

    //=========================================================================
    // Barnsley fern
    private BufferedImage _imageHiRes = null;
    /**
     * Output scale; values at or below 1 mean drawing straight into the manager's image.
     * setHighRes only ever raises it above 1.
     */
    public double _highResFactor = 1.0;
    private Graphics2D _highResGraph = null;
    /**
     * Diagonal coefficient of the first fern transform; the 85% branch threshold itself is fixed
     * and does not follow this value.
     */
    public double _fernFactor1 = 0.85;
    /**
     * _fernFactor2 and _fernFactor3 are cumulative cut-offs: with 0.92 and 0.99, draws 85..91 take
     * the second transform, 92..98 the third, and 99 the fourth.
     */
    public double _fernFactor2 = 0.92;
    public double _fernFactor3 = 0.99;
    /**
     * Off-diagonal term of the first transform, added to x and subtracted from y.
     */
    public double _fernCurve1 = 0.04;

    /**
     * The current fern point persists across calls and across runs; run resets only _fernMisc, not
     * these coordinates.
     */
    private double _fernX = 0;
    private double _fernY = 0;

    private Random rand = new Random();

    protected void drawOneFernPoint()
    {
        double newx = 0;
        double newy = 0;
        // p is uniform over 0..99, so each branch's chance is the width of its threshold band.
        int p = rand.nextInt (100);
        int nFernCat = 0;

         if (p < 85)  {
            nFernCat = 1;
            // 85%
            newx = _fernX * _fernFactor1 + _fernY * _fernCurve1 + 0;
            newy = _fernX * (-_fernCurve1) + _fernY * _fernFactor1 + 1.6;
            _fernX = newx;
            _fernY = newy;
            // _fernMisc counts points since the last fourth-transform hit; color scheme 3 fades on
            // it.
            _fernMisc++;
        }
        else if (p < (100 * _fernFactor2))  {
            nFernCat = 2;
            // 7%
            newx = _fernX * 0.2 + _fernY * (-0.26) + 0;
            newy = _fernX * 0.23 + _fernY * 0.22 + 1.6;
            _fernX = newx;
            _fernY = newy;
            _fernMisc++;
        }
        else if (p < (100 * _fernFactor3))  {
            nFernCat = 3;
            // 7%
            newx = _fernX * (-0.15) + _fernY * 0.28 + 0;
            newy = _fernX * 0.26 + _fernY* 0.24 + 0.44;
            _fernX = newx;
            _fernY = newy;
            _fernMisc++;
        }
        else  {
            nFernCat = 4;
            // 1%
            newx = 0;
            // Stem transform: x collapses to 0 and y shrinks to 16%.
            newy = _fernX * 0 + _fernY * 0.16;
            _fernX = newx;
            _fernY = newy;
            _fernMisc = 0;
        }

        // Test colors
        Color color = Color.BLUE;
        switch (_mgr._fernColorScheme) {
            case 0 -> color = Color.BLUE;
            // Scheme 1 moves from green toward red as |x| grows; x = 2 gives red 140, green 115.
            case 1 -> color = new Color ((int) Math.abs (_fernX * 70), 255 - (int) Math.abs (_fernX * 70), 0);
            case 2 -> color = new Color (rand.nextInt (256), rand.nextInt (256), rand.nextInt (256));
            // Scheme 3 fades red to green over the first 255 points after a stem hit, with random
            // blue in 128..254.
            case 3 -> color = new Color (Math.max (255 - (_fernMisc * 1), 0), Math.min (_fernMisc * 1, 255), 128 + rand.nextInt (127));
            // Scheme 4 colors each point by which of the four transforms produced it.
            case 4 -> {
                switch (nFernCat) {
                    case 1 -> color = new Color (128, 128, 0);
                    case 2 -> color = new Color (255, 0, 0);
                    case 3 -> color = new Color (0, 128, 0);
                    case 4 -> color = new Color (0, 0, 255);
                }
            }
        }

        // Fern x from -5..5 maps onto 0.._cx, and fern y from 0..10 maps onto _cy..0 so the fern
        // grows upward; with _cx 800 and _cy 600, x 0 lands at column 400 and y 5 at row 300.
        int nX = (int) (((_fernX + 5) * _cx) / 10);
        int nY = (int) (_cy - (_fernY * _cy) / 10);

        setPixel (nX, nY, color);
    }

    /**
     * Points since the last stem transform; see colour scheme 3.
     */
    int _fernMisc;

    public BufferedImage getImage()                { return _mgr.getImage(); }

    ///////////////////////////////////////////////////////////////////////////
    // Mandelbrot

    public static int mand (Complex z0, int max)
    {
        // Returns the step at which |z| first exceeds 2, or max if it stays bounded; z starts at
        // z0 rather than at 0.
        Complex z = z0;
        for (int t = 0; t < max; t++) {
            if (z.abs() > 2) { return t; }
            z = z.multiply (z).plus(z0);
        }
        return max;
    }

    ///////////////////////////////////////////////////////////////////////////
    // NOTE: These *must* be public

    public void run()
    {
        // The size is re-read on every run, so the scale-up below multiplies the manager's current
        // size: factor 2 turns 800x600 into 1600x1200.
        resetRun();
        repaint();

        if (_highResFactor > 1) {
            _cx = (int) (_highResFactor * _cx);
            _cy = (int) (_highResFactor * _cy);
            // A new TYPE_INT_RGB image starts black, so it is filled with the manager's background
            // color first.
            _imageHiRes = new BufferedImage (_cx, _cy, BufferedImage.TYPE_INT_RGB);
            _highResGraph = (Graphics2D) _imageHiRes.getGraphics();
            _highResGraph.setColor (_mgr._bgClr);
            _highResGraph.fillRect (0, 0, _cx, _cy);
        }

        // Spiral test drawing

        if (_mgr.getDrawMode() == DPMgr.DrawMode.SPIRO) {
            _percent = 0;

            // Spiral drawing

            DrawSpiral sp = new DrawSpiral();
            sp._fRadius = 160;
            sp._centerX = 500;
            sp._centerY = 580;

            double fEnvRadius = 240.40000;
            double fEnvAngle = 90;
            double fCircleAngle = 90;
            double fCircleDist = 95;

            double maxdDist = 2000000; double envIncr = 1;

            // Degrees advanced per step: with radius 160 and step 1 this is about 0.716, and for
            // the envelope radius 240.4 about 0.477.
            double fCircleAngleIncr = 360.0 * envIncr / (sp._fRadius * Math.PI);
            double fEnvAngleIncr = 360.0 * envIncr / (fEnvRadius * Math.PI);

            double fDeltaX, fDeltaY;
            double fEnvX, fEnvY;
            double fX, fY;

            // Both angles are advanced one step here because the loop subtracts a step before
            // sampling, so the first sample is exactly at 90 degrees.
            fCircleAngle += fCircleAngleIncr;
            fEnvAngle += fEnvAngleIncr;
            // 2,000,001 samples (0 to 2,000,000 inclusive); the hue runs from 0 to 1 across them,
            // passing once around the color wheel.
            for (double fStep = 0; fStep <= maxdDist && !isInterrupted(); fStep += envIncr) {
                _percent = (100.0 * fStep) / maxdDist;

                double fHue = _percent / 100.0;
                int nRGB = Color.HSBtoRGB ((float) fHue, 1, 1);

                // Envelope circle
                fEnvAngle -= fEnvAngleIncr;
                fDeltaX = fEnvRadius * Math.cos (UtilMisc.AngleToRadian (fEnvAngle));
                fDeltaY = fEnvRadius * Math.sin (UtilMisc.AngleToRadian (fEnvAngle));
                fEnvX = sp._centerX + fDeltaX;
                fEnvY = sp._centerY + fDeltaY;

                // Inner moving circle
                fCircleAngle -= fCircleAngleIncr;

                double fCenterX = fEnvX;
                // The inner circle's center sits one inner radius above the envelope point, since
                // screen y grows downward.
                double fCenterY = fEnvY - sp._fRadius;

                // The pen sits fCircleDist percent of the inner radius from its center: 95% of 160
                // is 152 pixels.
                double fDist = sp._fRadius * fCircleDist / 100.0;

                fDeltaX = fDist * Math.cos (UtilMisc.AngleToRadian (fCircleAngle));
                fDeltaY = fDist * Math.sin (UtilMisc.AngleToRadian (fCircleAngle));

                fX = fCenterX + fDeltaX;
                fY = fCenterY + fDeltaY;

                // The center (500, 580) is fixed and not scaled by the high-res factor; samples
                // outside the frame are dropped by setPixel.
                setPixel ((int) fX, (int) fY, nRGB);
            }
        }

        if (_mgr.getDrawMode() == DPMgr.DrawMode.MANDEL) {
            _percent = 0;

            int maxCheck = _mgr._mandelMax;
            // One color per escape count 0..max-1; pixels that reach max never index this table.
            int colors[] = new int[maxCheck];

            double fHueMin = UtilMisc.getColorHue (_mgr._mandelColorMin);
            double fHueMax = UtilMisc.getColorHue (_mgr._mandelColorMax);
            double fHueRange = fHueMax - fHueMin;
            // Where min hue exceeds max hue, the wrap-around branch below runs from min up to 1.0
            // and on from 0 to max, a span of one minus the difference.
            if (fHueRange < 0) { fHueRange = 1.0 + fHueRange; }

            // Build the color table, one entry per iteration count
            for (int idxColor = 0; idxColor < maxCheck; idxColor++) {
                if (_mgr._mandelColorStyle == DPMgr.ColorStyle.HUE) {
                    // HUE cycles the full wheel _mandelColorCycles times across the table: with 2
                    // cycles and max 100, entry 25 gives hue 0.5 and entry 50 gives hue 0.
                    double fPercent = (100.0 * idxColor) / maxCheck;
                    double fHue = (_mgr._mandelColorCycles * fPercent) % 100;
                    fHue /= 100.0;
                    colors[idxColor] = Color.HSBtoRGB ((float) fHue, 1, 1);
                }

                if (_mgr._mandelColorStyle == DPMgr.ColorStyle.PSYCHEDELIC) {
                    // The hue argument reaches toward 360, and HSBtoRGB keeps only its fractional
                    // part, so neighbouring counts jump: with max 100, entry 1 gives 3.6 (hue 0.6)
                    // and entry 2 gives 7.2 (hue 0.2).
                    float fHue = (360.0f * idxColor) / maxCheck;
                    colors[idxColor] = Color.HSBtoRGB (fHue, 1f, 1f);
                }

                if (_mgr._mandelColorStyle == DPMgr.ColorStyle.RANGE) {
                    double fPercent = (100.0 * idxColor) / maxCheck;
                    fPercent = (_mgr._mandelColorCycles * fPercent) % 100;

                    if (fHueMin < fHueMax) {
                        // Range from min...max
                        double fHue = UtilMisc.projectRanges (fPercent, 0, 100, fHueMin, fHueMax);
                        colors[idxColor] = Color.HSBtoRGB ((float) fHue, 1, 1);
                    }
                    else  {
                        // Min > Max, project range crosses across the 1.0 border
                        double fHue = UtilMisc.projectRanges (fPercent, 0, 100, 0, fHueRange);
                        // The hue starts at the min hue and advances by up to the span, wrapping
                        // past 1.0: min 0.9 and max 0.1 give span 0.2, so 50% becomes 0.1 + 0.9 =
                        // 1.0, and 100% gives 1.1, wrapped to 0.1.
                        fHue += fHueMin;
                        if (fHue > 1.0) { fHue -= 1.0; }
                        colors[idxColor] = Color.HSBtoRGB ((float) fHue, 1, 1);
                    }
                }
            }

            // Smallest and largest escape counts among escaping pixels; -1 means none seen yet,
            // and both are logged after the frame.
            int mandelColorMin = -1;
            int mandelColorMax = -1;

            // Draw pattern

            for (int idxY = 0; idxY < _cy && !isInterrupted(); idxY++) {
                // Progress advances once per row.
                setProgress(100.0 * idxY / _cy);
                for (int idxX = 0; idxX < _cx; idxX++) {
                    // Column 0 maps to _mandelMinX and column _cx-1 to _mandelMaxX, so both edges
                    // of the region are sampled exactly.
                    double complex_real = UtilMisc.projectRanges (idxX, 0, _cx-1, _mgr._mandelMinX, _mgr._mandelMaxX);
                    double complex_imag = UtilMisc.projectRanges (idxY, 0, _cy-1, _mgr._mandelMinY, _mgr._mandelMaxY);

                    // Iterate to determine if we're still in the "cloud" of the mandelbrot set
                    double mandelX = 0;
                    double mandelY = 0;
                    int iteration = 0;
                    // Iterates z = z² + c from z = 0; |z|² < 4 is the same test as |z| < 2, and
                    // the loop ends on escape or at maxCheck.
                    while (((mandelX * mandelX) + (mandelY * mandelY) < 4) && (iteration < maxCheck)) {
                        double x_new = (mandelX * mandelX) - (mandelY * mandelY) + complex_real;
                        mandelY = (2 * mandelX * mandelY) + complex_imag;
                        mandelX = x_new;
                        iteration++;
                    }

                    // Find the iteration coloring, or leave at background if maximum iterations reached

                    int nColor = _mgr._bgClr.getRGB();

                    // Pixels that never escaped keep the background color.
                    if (iteration < maxCheck) {
                        if (mandelColorMin < 0) { mandelColorMin = iteration; }
                        if (mandelColorMin > iteration) { mandelColorMin = iteration; }
                        if (mandelColorMax < 0) { mandelColorMax = iteration; }
                        if (mandelColorMax < iteration) { mandelColorMax = iteration; }
                        nColor = colors[iteration];
                    }

                    // When enabled, the top 30 rows are overwritten with a legend strip that shows
                    // the color table from left to right.
                    if (_mgr._mandelShowRange && idxY < 30) {
                        int idxColor = (int) UtilMisc.projectRanges (idxX, 0, _cx, 0, _mgr._mandelMax);
                        nColor = colors[idxColor];
                    }

                    setPixel (idxX, idxY, nColor);
                }
                // The frame is repainted after each row; this has effect only at normal size.
                repaint();
            }

            _mgr.addLog ("Iterations between " + mandelColorMin + " and " + mandelColorMax);
        }

        // Fern drawing

        if (_mgr.getDrawMode() == DPMgr.DrawMode.FERN) {
            _fernMisc = 0;
            int nCnt = 0;
            // The step budget scales by the integer part of the factor (2.5 gives 4,000,000); an
            // interrupt also ends the loop.
            int nMaxSteps = 2000000 * (int) _highResFactor;
            while (!isInterrupted()) {
                drawOneFernPoint();
                nCnt++;
                if (nCnt > nMaxSteps) { break; }
                // Every 10,000 points, the display and progress are refreshed.
                if ((nCnt % 10000) == 0) {
                    repaint();
                    setProgress(100.0 * nCnt / nMaxSteps);
                }
            }
        }

        // Bare points drawing

        if (_mgr.getDrawMode() == DPMgr.DrawMode.POINTS) {
            if (_highResFactor > 1) {
                // Point coordinates and distance settings are scaled up to the enlarged grid for
                // this draw and scaled back down after it.
                translatePoints (true);
            }
            _percent = 0;
            // Determine percentage done based on our x position across the frame
            for (int idxX = 0; idxX < _cx && !isInterrupted(); idxX++) {
                if (_cx > 0) { setProgress(100.0 * idxX / _cx); }

                // For every pixel on the X axis, scan the entire Y axis
                for (int idxY = 0; idxY < _cy; idxY++) {
                    // Test for many points vs single closest point calculation
                    if (!_mgr._sharpEdge) {
                        // Soft mode blends every point into each pixel.
                        Color color = interpolateAllPts (idxX, idxY, 1);
                        setPixel (idxX, idxY, color);
                    }
                    else {
                        // Sharp edge
                        List<DrawPoint> findPoint = new ArrayList<>();
                        // Sharp mode has the manager fill findPoint and colors the pixel with
                        // interpolateTwo; when no point is reported, the pixel is left as it was.
                        int maxPt = _mgr.findPoints (idxX, idxY, findPoint, 2);
                        Color color;
                        if (maxPt > 0) {
                            // We have at least one point
                            color = _mgr.interpolateTwo (idxX, idxY, findPoint, 1);
                            setPixel (idxX, idxY, color);
                        }
                    }
                }

                // Repaint the line we just completed
                Rectangle rect = new Rectangle (idxX, 0, 1, _cy);
                repaint (rect);
            }

            if (_highResFactor > 1) {
                translatePoints (false);
            }
        }

        // The enlarged image is passed when one was made; otherwise null is passed.
        if (_imageHiRes == null) {
            _mgr.saveImage (null);
        }
        else  {
            _mgr.saveImage (_imageHiRes);
        }
        _mgr.saveDp (null);
        _mgr.addLog ("Draw completed");
        setProgress (100);
        repaint();
        // The running flag is cleared last, after the image is saved and the log is written.
        _mgr._isRunning = false;
    }

    private void translatePoints (boolean bExpand)
    {
        // Uses the full factor, as the frame does; int coordinates multiplied and rounded, then
        // divided by the same value and rounded come back unchanged, e.g. 37*1.5 = 56 and
        // 56/1.5 = 37.
        int maxPt = _mgr.GetNumPoint();

        if (bExpand) {
            _mgr._coreSize *= _highResFactor;
            _mgr._elevationDistance *= _highResFactor;
        }
        else {
            _mgr._coreSize /= _highResFactor;
            _mgr._elevationDistance /= _highResFactor;
        }

        // For every test point...
        for (int idxPt = 0; idxPt < maxPt; idxPt++) {
            DrawPoint pt = _mgr.GetPoint (idxPt);
            if (bExpand) {
                pt._ptX = (int) Math.round (pt._ptX * _highResFactor);
                pt._ptY = (int) Math.round (pt._ptY * _highResFactor);
            }
            else {
                pt._ptX = (int) Math.round (pt._ptX / _highResFactor);
                pt._ptY = (int) Math.round (pt._ptY / _highResFactor);
            }
        }
    }

    //=========================================================================
    private void setProgress (double percent)
    {
        _percent = percent;
    }

    public void setPixel (int idxX, int idxY, int nRGB)
    {
        // Out-of-frame coordinates are silently ignored, so curves may run partly off the frame.
        if (idxX < 0) { return; }
        if (idxX >= _cx) { return; }
        if (idxY < 0) { return; }
        if (idxY >= _cy) { return; }
        // Drawing goes to the enlarged buffer when one exists, otherwise to the manager's image.
        if (_imageHiRes == null) {
            _mgr.getImage().setRGB (idxX, idxY, nRGB);
        }
        else {
            _imageHiRes.setRGB (idxX, idxY, nRGB);
        }
    }

    public void setPixel (int idxX, int idxY, Color color)
    {
        setPixel (idxX, idxY, color.getRGB());
    }

    //=========================================================================
    // Calculate the color of the pixel at location idxX, idxY from the
    // inverse distances of all test points.

    private Color interpolateAllPts (int idxX, int idxY, int i)
    {
        // Each point's weight is (1000/d)², stored in its _ptMisc and summed in fSumDist: d = 10
        // gives 10,000 and d = 100 gives 100. Distances under 2 get a fixed weight of 10^18 (10^9
        // squared).
        double fSumDist = 0;
        double fSumElev = 0;

        int maxPt = _mgr.GetNumPoint();
        // For every test point...
        for (int idxPt = 0; idxPt < maxPt; idxPt++) {

            DrawPoint pt = _mgr.GetPoint (idxPt);

            // Calculate the distance from that to the drawing point
            pt._ptDist = calcDist (pt, idxX, idxY);

            // Core size saturation?
            if (_mgr._coreSize > 0 && pt._ptDist <= _mgr._coreSize) {
                return pt.InvertColor();
            }

            // We're doing 2 passes here; background and actual elevation map
            // Remember that fSumDist always starts with zero for each call,
            // so we can do the repeated process on every call and not worry
            // about the last sum-results obtained from the pass of the
            // previous pixel.  Each test-point accumulates its own graph pixel
            // numerator/denominator sums.

            if ((!_mgr._bgUse) || (_mgr._elevationMap)) {
                // Very small distances might cause divide-by-zero, deal with it
                if (pt._ptDist < 2) {
                    pt._ptMisc = 1000000000;
                }

                else {
                    pt._ptMisc = 1000.0 / pt._ptDist;
                }

                pt._ptMisc *= pt._ptMisc;
                fSumDist += pt._ptMisc;
            }
        }

        // Test for background = do this right here

        if (_mgr._bgUse) {
            // Find the test point closest to our pixel location
            DrawPoint pt = _mgr.findClosest (idxX, idxY);
            if (pt == null) { return _mgr._bgClr; }

            // Is it too far away to be useful?
            if (pt._ptDist >= _mgr._bgDist) {
                return _mgr._bgClr;
            }

            // Easy background interpolation, mix the test point color with the background color
            double fPercent = (100.0 * pt._ptDist) / _mgr._bgDist;
            return UtilMisc.RGBInterpolate (pt._ptColor, _mgr._bgClr, fPercent);
        }

        // With the Distances so far accumulated, multiply the Elevation of each
        // point times the contribution of that point

        if (_mgr._elevationMap) {
            // Pass 1, find the sum
            fSumElev = 0;
            for (int idxPt = 0; idxPt < maxPt; idxPt++) {
                DrawPoint pt = _mgr.GetPoint (idxPt);
                // Points with default elevation are spaced out for a full range...
                if (pt._ptElevation == 0) {
                    // An unset elevation becomes 200 per index (200, 400, ...) and is written back
                    // into the point, so later pixels treat it as set.
                    pt._ptElevation = (idxPt + 1) * 200.0;
                }
                fSumElev += (pt._ptElevation * pt._ptMisc);
            }

            // Pass 2, find the average
            fSumElev /= fSumDist;

            // Which elevation cycle we on now?

            double fDist = fSumElev % _mgr._elevationDistance;
            if (fDist < 0) { fDist = -fDist; }
            if (fDist <= _mgr._elevationBorder) {
                return _mgr._bgClr;
            }

            if (fSumElev < 0) {

                // Negative elevations use a blue-based color map

                int iR = (int) ((150 * fSumElev) / DPMgr.PIC_ELEV_MIN);
                int iG = (int) (128 + ((128 * fSumElev) / DPMgr.PIC_ELEV_MIN));
                int iB = 255;
                return UtilMisc.colorRGB (iR, iG, iB);
            }

            // Above zero, the scale is 2000 with no blue: elevation 1000 gives (75, 192, 0).
            int iR = (int) ((150 * fSumElev) / DPMgr.PIC_ELEV_MAX);
            int iG = (int) (128 + ((128 * fSumElev) / DPMgr.PIC_ELEV_MAX));
            int iB = 0;

            return UtilMisc.colorRGB (iR, iG, iB);
        }

        double fSumR = 0;
        double fSumG = 0;
        double fSumB = 0;

        // Weighted average of the test point colors

        for (int idxPt = 0; idxPt < maxPt; idxPt++) {
            DrawPoint pt = _mgr.GetPoint (idxPt);

            double fR = pt._ptColor.getRed();
            double fG = pt._ptColor.getGreen();
            double fB = pt._ptColor.getBlue();

            fSumR += (fR * pt._ptMisc);
            fSumG += (fG * pt._ptMisc);
            fSumB += (fB * pt._ptMisc);
        }

        fSumR /= fSumDist;
        fSumG /= fSumDist;
        fSumB /= fSumDist;

        int nR = (int) fSumR;
        int nG = (int) fSumG;
        int nB = (int) fSumB;

        return new Color (nR, nG, nB);
    }

    //=========================================================================
    // Helper method for minimizing code

    public static double calcDist (DrawPoint pt, int refX, int refY)
    {
        int nCX = refX - pt._ptX;
        int nCY = refY - pt._ptY;

        // The distance is truncated to an int before it is returned as a double.
        return (int) UtilMisc.CalcDist (nCX, nCY);
    }

    //=========================================================================
    public void resetRun()
    {
        // Copies the manager's size; run then scales these copies when the high-res factor is
        // above 1.
        _cx = _mgr.getCX();
        _cy = _mgr.getCY();
        _percent = 0;
    }

    //=========================================================================
    public double getPercent() { return _percent; }

    public void setHighRes (double fHighRes)
    {
        // Values at or below 1 are ignored, so this method cannot return the factor to 1.
        if (fHighRes > 1) {
            _highResFactor = fHighRes;
        }
    }

    //=========================================================================
    // Define instance variables...
    // Top level manager

    private DPMgr _mgr;

    // Progress percent - thread can represent its progress to the GUI

    private double _percent;

    // Local copy of high-level X, Y

    private int _cx;
    /**
     * Working frame size used for clipping and loops; it equals the enlarged size during a
     * high-res run.
     */
    private int _cy;
}
