/*
 * Integration tests that drive one shared DPMgr the way the window does. The manager is built once
 * with its area inside a frame, and the first timer-started draw is awaited. Before every test a
 * drawing with two points and one spiral is written to dptest/P.dp and loaded. Commands go through
 * procCmd and the mouse methods, and each is followed by waitIdle, which polls isRunning until the
 * background draw ends. Prompts are answered from a helper thread that types into the visible
 * dialog and clicks OK, so answer must be called before the command that opens them.
 */
package dp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import pelvino.UtilMisc;

// Runs under a display (xvfb-run): the commands' prompts are answered by clicking their dialogs.
class DPMgrTest {

	/**
	 * Shared by every test and never recreated, so state a test leaves behind reaches later tests;
	 * redrawWritesPngAndStopEnds sets _mandelMax back to 1000 at its end.
	 */
	static DPMgr _mgr;
	static File _dir = new File("dptest");
	/**
	 * Image file name taken after the start-up draw, before any test redraws.
	 */
	static String _strFirstPic;

	@BeforeAll
	static void start() throws Exception {
		_dir.mkdirs();
		// Deleting the stored config and the default drawing makes start-up write them again,
		// which startDrawsFirstPictureAndDp then checks.
		new File(DPMgr.DP_HOME, DPMgr.CFG_NAME).delete();
		new File(DPMgr.DP_FN_DEFAULT).delete();
		_mgr = new DPMgr();
		// the area is made displayable as in a window, so that the timer can draw its cross
		javax.swing.JFrame frame = new javax.swing.JFrame();
		// With a null layout the frame leaves sizing to _mgr.setSize below, and the pixel checks
		// in later tests assume 120 by 90.
		frame.getContentPane().setLayout(null);
		frame.add(_mgr.getArea());
		frame.pack();
		_mgr.setSize(120, 90);
		// the timer starts the first draw about a second after the start
		for (int idx = 0; idx < 100 && !_mgr.isRunning(); idx++)
			UtilMisc.sleepMilliSecs(50);
		// Waits for that first draw to finish so the recorded image name is final.
		waitIdle();
		_strFirstPic = _mgr._strFnImage;
	}

	@BeforeEach
	void loadPoints() throws Exception {
		// Rewritten before each test because switchModes and editReloadsRotateAndHighRes change
		// P.dp: a red point at (10,10) and a green one at (100,80) on a blue background, with the
		// spiral supplying the rest of the 12 points the tests expect.
		Files.write(new File(_dir, "P.dp").toPath(), List.of("[General]", "DrawMode = POINTS", "BGColor = 0+0+255",
				"[Points]", "1 = 10,10,255+0+0,0.00,0.00,0.00", "2 = 100,80,0+255+0,0.00,0.00,0.00",
				"[Spiral]", "1 = 10,60,45,1.0,20.0,255+0+0,255+255+0"));
		assertEquals(0, _mgr.loadDp(_dir + "/P.dp"));
	}

	/**
	 * Polls every 50 ms for at most 600 rounds, about 30 seconds, then fails if a draw is still
	 * running.
	 */
	static void waitIdle() {
		for (int idx = 0; idx < 600 && _mgr.isRunning(); idx++)
			UtilMisc.sleepMilliSecs(50);
		assertFalse(_mgr.isRunning());
	}

	// Answers the next dialogs in turn: text into its field (null for a colour dialog), then OK
	static void answer(String... arrAnswer) {
		// The answers run on their own thread, started before the command, because the test thread
		// is inside the command while its dialog is showing; answers are used strictly in order,
		// one dialog at a time.
		new Thread(() -> {
			for (String strAnswer : arrAnswer) {
				JDialog dlg = null;
				// Takes any showing JDialog; if several are showing, the last one listed wins.
				while (dlg == null) {
					UtilMisc.sleepMilliSecs(50);
					for (Window win : Window.getWindows())
						if (win instanceof JDialog && win.isShowing())
							dlg = (JDialog) win;
				}
				// Final copy so the lambda below can use it.
				JDialog dlgShown = dlg;
				try {
					// Typing and clicking happen on the event thread, as Swing components require.
					SwingUtilities.invokeAndWait(() -> {
						// A null answer skips typing, for a dialog without a text field such as
						// the colour chooser, and only presses OK.
						if (strAnswer != null)
							((JTextField) find(dlgShown, JTextField.class, null)).setText(strAnswer);
						((AbstractButton) find(dlgShown, AbstractButton.class, "OK")).doClick();
					});
				} catch (Exception e) {
					// Wrapped because a Runnable cannot throw checked exceptions; the failure ends
					// only this helper thread, not the test.
					throw new RuntimeException(e);
				}
				// Waits until this dialog closes so the next answer is not applied to it again.
				while (dlgShown.isShowing())
					UtilMisc.sleepMilliSecs(20);
			}
		}).start();
	}

	/**
	 * Depth-first search for the first component of the given type; when strText is set, a match
	 * is read as an AbstractButton and its text must equal strText.
	 */
	static Component find(Container cont, Class<?> type, String strText) {
		for (Component comp : cont.getComponents()) {
			if (type.isInstance(comp) && (strText == null || strText.equals(((AbstractButton) comp).getText())))
				return comp;
			// Descends into nested panels, so a button inside a dialog's option pane is still
			// found.
			if (comp instanceof Container && find((Container) comp, type, strText) != null)
				return find((Container) comp, type, strText);
		}
		return null;
	}

	@Test
	void startDrawsFirstPictureAndDp() throws Exception {
		// Start-up leaves the default drawing file, a non-empty PNG, and a .dp with the same name
		// beside that PNG.
		assertTrue(new File(DPMgr.DP_FN_DEFAULT).exists());
		assertTrue(pelvino.UtilFile.getFileSize(_strFirstPic) > 0);
		assertTrue(new File(_strFirstPic.replace(".png", ".dp")).exists());
		assertTrue(_mgr._isTrial);
	}

	@Test
	void loadSaveRoundTrip() throws Exception {
		// The two listed points plus those generated by the single spiral.
		assertEquals(12, _mgr.GetNumPoint());
		assertEquals(Color.BLUE, _mgr._bgClr);
		_mgr.saveDp(_dir + "/Q.dp");
		assertEquals(0, _mgr.loadDp(_dir + "/Q.dp"));
		assertEquals(12, _mgr.GetNumPoint());
		// Index 1 is the second point, written back in normalised form with two decimals.
		assertEquals("100,80,0+255+0,0.00,0.00,0.00", _mgr.GetPoint(1).getTxt());
		assertEquals("10,60,45,1.0,20.0,255+0+0,255+255+0", _mgr.GetSpiral(0).getTxt());
		// An unknown DrawMode value makes loadDp_ return -1.
		Files.write(new File(_dir, "Bad.dp").toPath(), List.of("[General]", "DrawMode = CUBES"));
		assertEquals(-1, _mgr.loadDp_(_dir + "/Bad.dp"));
	}

	@Test
	void redrawWritesPngAndStopEnds() {
		String strOld = _mgr._strFnImage;
		_mgr.runSave(1);
		waitIdle();
		// Each redraw writes its image under a new file name.
		assertNotEquals(strOld, _mgr._strFnImage);
		assertTrue(new File(_dir, "P.dp").exists());
		// a long Mandelbrot draw ends soon after Stop
		_mgr.procCmd(DPMgr.CMD_SWITCH_TO + "Mandel");
		waitIdle();
		// Full Mandelbrot view at 100000 iterations, long enough that Stop arrives mid-draw.
		_mgr._mandelMinX = DPMgr.MANDEL_MIN_X;
		_mgr._mandelMaxX = DPMgr.MANDEL_MAX_X;
		_mgr._mandelMinY = DPMgr.MANDEL_MIN_Y;
		_mgr._mandelMaxY = DPMgr.MANDEL_MAX_Y;
		_mgr._mandelMax = 100000;
		_mgr.startDrawThread(4);
		UtilMisc.sleepMilliSecs(200);
		_mgr.stop(0);
		UtilMisc.sleepMilliSecs(500);
		// A draw that was stopped still leaves an image, named with the Big_ prefix.
		assertTrue(new File(_mgr._strFnImage).getName().startsWith("Big_"));
		// Restores the iteration limit for the tests that follow on the same manager.
		_mgr._mandelMax = 1000;
	}

	@Test
	void switchModes() throws Exception {
		for (String strMode : new String[] { "Fern", "Mandel", "Points" }) {
			assertEquals(0, _mgr.procCmd(DPMgr.CMD_SWITCH_TO + strMode));
			assertEquals(strMode.toUpperCase(), _mgr.getDrawMode().name());
			waitIdle();
			// Each switch is saved back into P.dp under the upper-case mode name.
			assertTrue(Files.readString(new File(_dir, "P.dp").toPath()).contains("DrawMode = " + strMode.toUpperCase()));
		}
		// An unknown command returns -1.
		assertEquals(-1, _mgr.procCmd("Fly"));
	}

	@Test
	void mandelZoomRangeAndStyle() {
		_mgr.procCmd(DPMgr.CMD_SWITCH_TO + "Mandel");
		waitIdle();
		// Sets the pointer position that Zoom In works from.
		_mgr.mouseMove(60, 45);
		double fWidth = _mgr._mandelMaxX - _mgr._mandelMinX;
		_mgr.procCmd("Zoom In");
		waitIdle();
		// New width = old width × 0.2 × 120/90, the area's width-to-height ratio; for example, a
		// width of 3 becomes 0.8.
		assertEquals(fWidth * 0.2 * 120 / 90, _mgr._mandelMaxX - _mgr._mandelMinX, 1e-9);
		// Four Zoom Out steps bring the left edge back to the default view.
		for (int idx = 0; idx < 4; idx++) {
			_mgr.procCmd("Zoom Out");
			waitIdle();
		}
		assertEquals(DPMgr.MANDEL_MIN_X, _mgr._mandelMinX);
		_mgr.procCmd("Show Color Range On");
		waitIdle();
		assertTrue(_mgr._mandelShowRange);
		_mgr.procCmd("Color Style Psychedelic");
		waitIdle();
		assertEquals(DPMgr.ColorStyle.PSYCHEDELIC, _mgr._mandelColorStyle);
		// One prompt, the number of hue cycles, answered with 2.
		answer("2");
		_mgr.procCmd("Color Style Hue");
		waitIdle();
		assertEquals(2.0, _mgr._mandelColorCycles);
		// Three prompts: a text value, then two colour dialogs accepted as shown.
		answer("3", null, null);
		_mgr.procCmd("Color Style Range");
		waitIdle();
		assertEquals(DPMgr.ColorStyle.RANGE, _mgr._mandelColorStyle);
		// a range from hue 0.9 to hue 0.1 wraps past red and keeps within it
		_mgr._mandelColorMin = Color.getHSBColor(0.9f, 1, 1);
		_mgr._mandelColorMax = Color.getHSBColor(0.1f, 1, 1);
		_mgr._mandelShowRange = false;
		_mgr.runSave(1);
		waitIdle();
		for (int idxX = 0; idxX < 120; idxX += 3)
			for (int idxY = 0; idxY < 90; idxY += 3) {
				Color clr = new Color(_mgr.getImage().getRGB(idxX, idxY));
				float[] arrHsb = Color.RGBtoHSB(clr.getRed(), clr.getGreen(), clr.getBlue(), null);
				// Only strongly saturated pixels other than the background are checked, so greys
				// pass.
				if (arrHsb[1] > 0.5f && !clr.equals(_mgr._bgClr))
					assertTrue(arrHsb[0] > 0.89f || arrHsb[0] < 0.11f, "hue " + arrHsb[0]);
			}
		// a plain click keeps the view, a left drag zooms to the dragged rectangle
		double fMaxX = _mgr._mandelMaxX;
		// Press and release at the same spot count as a click and leave the view unchanged.
		_mgr.procMouseLeftClick(5, 5, true);
		_mgr.procMouseLeftClick(5, 5, false);
		waitIdle();
		assertEquals(fMaxX, _mgr._mandelMaxX);
		// Drag from (0,0) to (12,9): the left edge stays, and pixel x maps to minX + width × x /
		// 119, so the view narrows.
		_mgr.procMouseLeftClick(0, 0, true);
		_mgr.procMouseLeftClick(12, 9, false);
		waitIdle();
		assertEquals(DPMgr.MANDEL_MIN_X, _mgr._mandelMinX, 1e-9);
		assertTrue(_mgr._mandelMaxX - _mgr._mandelMinX < 1.0);
		// dragged up and left, the view runs back from the press corner
		double fPressX = _mgr._mandelMinX + (_mgr._mandelMaxX - _mgr._mandelMinX) * 12 / 119;
		_mgr.procMouseLeftClick(12, 9, true);
		_mgr.procMouseLeftClick(0, 0, false);
		waitIdle();
		assertEquals(fPressX, _mgr._mandelMinX, 1e-9);
		// A backward drag leaves max below min on both axes instead of swapping them.
		assertTrue(_mgr._mandelMaxX < _mgr._mandelMinX && _mgr._mandelMaxY < _mgr._mandelMinY);
	}

	@Test
	void pointToggles() {
		_mgr.procCmd("Elevation Map On");
		waitIdle();
		assertTrue(_mgr._elevationMap);
		// elevations below minus one thousand still draw
		for (int idx = 0; idx < _mgr.GetNumPoint(); idx++)
			_mgr.GetPoint(idx)._ptElevation = -1100;
		_mgr.runSave(1);
		waitIdle();
		// Pointer beside the green point at (100,80), the point that CMD_ELEV_HEIGHT changes.
		_mgr.mouseMove(99, 79);
		answer("2500");
		// 2500 is entered but 2000 is stored, matching what setElevation(2500) does in
		// DPRulesTest.
		assertEquals(0, _mgr.procCmd(DPMgr.CMD_ELEV_HEIGHT));
		waitIdle();
		assertEquals(2000, _mgr.GetPoint(1)._ptElevation);
		_mgr.procCmd("Elevation Map Off");
		_mgr.procCmd("Sharp Edge On");
		waitIdle();
		assertTrue(_mgr._sharpEdge);
		// Background On opens one dialog, accepted with OK only.
		answer((String) null);
		_mgr.procCmd("Background On");
		waitIdle();
		assertTrue(_mgr._bgUse);
		_mgr.procCmd("Background Off");
		waitIdle();
		assertFalse(_mgr._bgUse);
	}

	@Test
	void addPointCircleSpiral() {
		// The point is added at the pointer and becomes the last one, index 12.
		_mgr.mouseMove(30, 30);
		answer((String) null);
		_mgr.procCmd(DPMgr.CMD_ADD_POINT);
		waitIdle();
		assertEquals(13, _mgr.GetNumPoint());
		assertEquals(30, _mgr.GetPoint(12)._ptX);
		// the point added after the spiral's points is kept on reload
		_mgr.saveDp(_dir + "/Q.dp");
		assertEquals(0, _mgr.loadDp(_dir + "/Q.dp"));
		assertEquals(13, _mgr.GetNumPoint());
		// Each shape takes five prompts, three numbers then two colour dialogs; together the
		// circle and spiral add 40 points and two spiral entries.
		answer("20", "1", "50", null, null);
		_mgr.procCmd(DPMgr.CMD_ADD_CIRCLE);
		waitIdle();
		answer("20", "2", "60", null, null);
		_mgr.procCmd(DPMgr.CMD_ADD_SPIRAL);
		waitIdle();
		assertEquals(53, _mgr.GetNumPoint());
		assertEquals(3, _mgr.GetNumSpiral());
		// a spiral below its minimum is refused before drawing
		answer("20", "2", "10");
		assertEquals(-1, _mgr.procCmd(DPMgr.CMD_ADD_SPIRAL));
		assertEquals(3, _mgr.GetNumSpiral());
	}

	@Test
	void coreSizeRandomAndMovePoint() {
		// A negative core size is stored as 0.
		answer("-4");
		_mgr.procCmd(DPMgr.CMD_CORESIZE);
		waitIdle();
		assertEquals(0.0, _mgr._coreSize);
		_mgr.mouseMove(12, 11);
		// Pressing on the red point at (10,10) and releasing at (50,40) moves that point.
		_mgr.procMouseLeftClick(12, 11, true);
		_mgr.procMouseLeftClick(50, 40, false);
		waitIdle();
		assertEquals(50, _mgr.GetPoint(0)._ptX);
		// With answer 5, CMD_RND replaces the drawing with 9 points and no spirals.
		answer("5");
		_mgr.procCmd(DPMgr.CMD_RND);
		waitIdle();
		assertEquals(9, _mgr.GetNumPoint());
		assertEquals(0, _mgr.GetNumSpiral());
	}

	@Test
	void editReloadsRotateAndHighRes() throws Exception {
		File fileDp = new File(_dir, "P.dp");
		// Changes the background colour in the file directly; CMD_EDIT must then reload it.
		Files.writeString(fileDp.toPath(), Files.readString(fileDp.toPath()).replace("0+0+255", "1+2+3"));
		_mgr.procCmd(DPMgr.CMD_EDIT);
		waitIdle();
		assertEquals(new Color(1, 2, 3), _mgr._bgClr);
		// Rotating writes a second image whose name has Rot before the extension.
		answer("90");
		_mgr.procCmd(DPMgr.CMD_ROTATE);
		waitIdle();
		assertTrue(new File(pelvino.UtilFile.addToFilename(_mgr._strFnImage, "Rot")).exists());
		// Factor 2 doubles the 120-pixel width to 240.
		answer("2");
		_mgr.procCmd(DPMgr.CMD_HIGH_RES);
		waitIdle();
		assertEquals(240, javax.imageio.ImageIO.read(new File(_mgr._strFnImage)).getWidth());
		// at factor 1.5 the green point at (100, 80) is drawn at (150, 120), left of the banner
		_mgr.setSize(600, 90);
		answer("1.5");
		_mgr.procCmd(DPMgr.CMD_HIGH_RES);
		waitIdle();
		// Size restored for the tests that follow.
		_mgr.setSize(120, 90);
		Color clrPt = new Color(javax.imageio.ImageIO.read(new File(_mgr._strFnImage)).getRGB(150, 120));
		assertTrue(clrPt.getGreen() > 240 && clrPt.getRed() < 16, clrPt.toString());
		// Scaling affects only the output image; the stored point stays at x 100.
		assertEquals(100, _mgr.GetPoint(1)._ptX);
		// an edit that fails to load leaves the file and its points as they are
		Files.writeString(fileDp.toPath(), Files.readString(fileDp.toPath()).replace("POINTS", "PIONTS"));
		answer((String) null);
		assertEquals(-1, _mgr.procCmd(DPMgr.CMD_EDIT));
		waitIdle();
		assertTrue(Files.readString(fileDp.toPath()).contains("2 = 100,80,"));
	}

	@Test
	void newAndSaveAs() throws Exception {
		// A nanoTime-based name, so no file from an earlier run already exists.
		String strName = "N" + System.nanoTime();
		answer(strName);
		// No parent window; a new drawing starts in SPIRO mode.
		assertEquals(0, _mgr.newDp(null));
		assertEquals(strName, _mgr.getFnDp());
		assertEquals(DPMgr.DrawMode.SPIRO, _mgr.getDrawMode());
		answer(strName + "A");
		assertEquals(0, _mgr.saveAsDp(null));
		assertEquals(strName + "A", _mgr.getFnDp());
		assertTrue(new File(DPMgr.DP_HOME, strName + "A.dp").exists());
	}

	@Test
	void nearestPointsAndInterpolation() {
		List<DrawPoint> arrFound = new ArrayList<DrawPoint>();
		// The two points nearest (99,79), with the green one first.
		assertEquals(2, _mgr.findPoints(99, 79, arrFound, 2));
		assertEquals(100, arrFound.get(0)._ptX);
		// With a limit of 20, all 12 points are returned.
		assertEquals(12, _mgr.findPoints(0, 0, new ArrayList<DrawPoint>(), 20));
		// (11,11) lies about 1.41 from the red point; with core size 3, two points give pure red
		// and a single point gives black.
		_mgr._coreSize = 3;
		List<DrawPoint> arrTwo = List.of(_mgr.GetPoint(0), _mgr.GetPoint(1));
		assertEquals(Color.RED, _mgr.interpolateTwo(11, 11, arrTwo, 1));
		assertEquals(Color.BLACK, _mgr.interpolateTwo(11, 11, arrTwo.subList(0, 1), 1));
	}
}
