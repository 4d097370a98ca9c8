/*
 * Checks UtilCfg and two UtilGUI helpers: main writing a fixed ini file, typed values surviving a
 * write and a fresh read, frame bounds set from and read back as text, and a PNG rotated into a
 * copy with Rot added to its name.
 */
package pelvino;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CfgGuiTest {

	@TempDir
	File _dir;

	@Test
	void cfgMainCreatesIniWithKeyAndSection() throws Exception {
		// The ini path is fixed, so it is deleted first to make main create it anew.
		File file = new File("C:/Database/RTPM/RTPM.ini");
		file.delete();
		UtilCfg.main(new String[0]);
		String strIni = Files.readString(file.toPath());
		assertTrue(strIni.contains("PercentTarget = 5.000"));
		assertTrue(strIni.contains("PercentTarget3 = 6.0"));
		assertTrue(strIni.contains("[PortfolioX]"));
	}

	@Test
	void cfgTypedValuesRoundTrip() {
		// The folder new does not exist yet, and the later read shows the set calls create it; an
		// unset colour falls back to white.
		UtilCfg cfg = new UtilCfg(_dir + "/new/a.ini");
		assertEquals(java.awt.Color.WHITE, cfg.GetIniColor("S", "C"));
		cfg.SetIniColor("S", "C", new java.awt.Color(1, 2, 3));
		cfg.SetIniYesNo("S", "B", true);
		cfg.SetIniDouble("S", "D", 2.25, 1);
		UtilCfg cfgRead = new UtilCfg(_dir + "/new/a.ini");
		assertEquals(new java.awt.Color(1, 2, 3), cfgRead.GetIniColor("S", "C"));
		assertTrue(cfgRead.GetIniYesNo("S", "B", false));
		// 2.25 written with one decimal reads back as 2.3, and an unset int returns the default 7.
		assertEquals(2.3, cfgRead.GetIniDouble("S", "D", 0), 1e-9);
		assertEquals(7, cfgRead.GetIniInt("S", "I", 7));
	}

	@Test
	void frameBoundsRoundTrip() {
		JFrame frame = new JFrame();
		UtilGUI.setBounds(frame, "100, 50, 640, 480");
		assertEquals("100,50,640,480", UtilGUI.getBoundsText(frame));
		// Text with fewer than four numbers leaves the bounds as they were.
		UtilGUI.setBounds(frame, "1,2");
		assertEquals("100,50,640,480", UtilGUI.getBoundsText(frame));
		frame.dispose();
	}

	@Test
	void imageRotateWritesRotatedCopy() throws Exception {
		File file = new File(_dir, "Pic_1.png");
		// grey with alpha, which reads back as a custom image type
		java.awt.image.ColorModel cm = new java.awt.image.ComponentColorModel(java.awt.color.ColorSpace.getInstance(
				java.awt.color.ColorSpace.CS_GRAY), true, false, java.awt.Transparency.TRANSLUCENT, java.awt.image.DataBuffer.TYPE_BYTE);
		ImageIO.write(new BufferedImage(cm, cm.createCompatibleWritableRaster(40, 20), false, null), "PNG", file);
		// Rotating by 90 degrees swaps the sides, so the 40x20 image becomes 20x40.
		assertTrue(UtilGUI.imageRotate(file.getPath(), 90) > 0);
		BufferedImage img = ImageIO.read(new File(_dir, "Pic_1Rot.png"));
		assertEquals("20x40", img.getWidth() + "x" + img.getHeight());
	}
}
