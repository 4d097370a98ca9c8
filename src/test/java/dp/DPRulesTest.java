/*
 * Checks DrawPoint and DrawSpiral text parsing and output, elevation limits, colour inversion,
 * DPCalc's escape count and distance, and starts the real window to click Draw.
 */
package dp;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.Locale;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class DPRulesTest {

	@Test
	void pointTextAndElevation() {
		DrawPoint pt = DrawPoint.createPt("5, 6, 1+2+3, -20.5, 0, 0");
		Locale locOld = Locale.getDefault();
		// a decimal comma would split the saved fields
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("5,6,1+2+3,-20.50,0.00,0.00", pt.getTxt());
		} finally {
			Locale.setDefault(locOld);
		}
		// Four fields are too few, so createPt returns null.
		assertNull(DrawPoint.createPt("5,6,1+2+3,0"));
		assertEquals(0, pt.setElevation(2500));
		assertEquals(2000, pt._ptElevation);
		// Past the limit the call returns 1 instead of 0.
		assertEquals(1, pt.setElevation(3000));
		// Each channel becomes 255 minus its value.
		assertEquals(new Color(254, 253, 252), pt.InvertColor());
	}

	@Test
	void spiralText() {
		DrawSpiral sp = DrawSpiral.createSpiral("60,10,20,3.0,100.0,255+0+0,255+255+0");
		assertEquals("60,10,20,3.0,100.0,255+0+0,255+255+0", sp.getTxt());
		assertEquals(Color.YELLOW, sp._colorEnd);
		// Six fields, without the end colour, give null.
		assertNull(DrawSpiral.createSpiral("60,10,20,3.0,100.0,255+0+0"));
	}

	@Test
	void mandelEscapeAndDistance() {
		// The origin returns the limit of 50; 1+i returns 1.
		assertEquals(50, DPCalc.mand(new Complex(0, 0), 50));
		assertEquals(1, DPCalc.mand(new Complex(1, 1), 50));
		DrawPoint pt = new DrawPoint();
		assertEquals(2.0, DPCalc.calcDist(pt, 2, 2));
	}

	@Test
	void frameStartsAndDrawButtonRuns() throws Exception {
		DPFrame[] arrFrame = new DPFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			arrFrame[0] = new DPFrame();
			arrFrame[0].setVisible(true);
		});
		DPFrame frame = arrFrame[0];
		assertTrue(frame.getTitle().startsWith(DPMgr.DP_TITLE));
		JButton btnDraw = (JButton) DPMgrTest.find(frame.getContentPane(), JButton.class, DPMgr.BTN_DRAW);
		SwingUtilities.invokeAndWait(btnDraw::doClick);
		assertEquals(DPMgr.BTN_STOP, btnDraw.getText());
		// Polls up to 200 times at 50 ms, about ten seconds, for the draw to end and the button to
		// show Draw again.
		for (int idx = 0; idx < 200 && btnDraw.getText().equals(DPMgr.BTN_STOP); idx++)
			Thread.sleep(50);
		assertEquals(DPMgr.BTN_DRAW, btnDraw.getText());
		frame.dispose();
	}
}
