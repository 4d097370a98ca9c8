/*
 * Main window of the painter: puts DPMgr's drawing area in the centre and a bottom bar with the
 * draw button, the file commands, the mode choice and the progress and info labels.
 */
package dp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import pelvino.UtilGUI;

/**
 * Window that wires each control in the bar to one shared DPMgr; the file and mode actions all end
 * by refreshing the title from the manager's current file name.
 */
public class DPFrame extends JFrame
{
private DPMgr _mgr;

public DPFrame()
{
	_mgr = new DPMgr();
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	setSize(800, 600);
	add(_mgr.getArea(), BorderLayout.CENTER);
	JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JButton btnDraw = new JButton(DPMgr.BTN_DRAW);
	// The button's own text holds its state: Draw switches it to Stop and starts runSave(1), and
	// any other text calls stop(0); this handler never sets the text back to Draw, and the manager
	// receives the button through setButton below.
	btnDraw.addActionListener(evt -> {
		if (btnDraw.getText().equals(DPMgr.BTN_DRAW)) {
			btnDraw.setText(DPMgr.BTN_STOP);
			_mgr.runSave(1);
		} else
			_mgr.stop(0);
	});
	_mgr.setButton(btnDraw);
	bar.add(btnDraw);
	JButton btnNew = new JButton("New");
	btnNew.addActionListener(evt -> {
		// Redraws only when newDp returns 0; the title is refreshed either way.
		if (_mgr.newDp(this) == 0)
			_mgr.runSave(1);
		updateTitle();
	});
	bar.add(btnNew);
	JButton btnOpen = new JButton("Open");
	btnOpen.addActionListener(evt -> {
		// The chooser starts at the current drawing's file under DP_HOME; a cancelled choice
		// returns null, and then nothing is loaded.
		String strFn = UtilGUI.selectFile(this, DPMgr.DP_HOME + "/" + _mgr.getFnDp() + "." + DPMgr.DP_EXT, DPMgr.DP_EXT, DPMgr.DP_TITLE);
		if (strFn != null && _mgr.loadDp(strFn) == 0)
			_mgr.runSave(1);
		updateTitle();
	});
	bar.add(btnOpen);
	JButton btnSaveAs = new JButton("Save As");
	btnSaveAs.addActionListener(evt -> {
		_mgr.saveAsDp(this);
		updateTitle();
	});
	bar.add(btnSaveAs);
	bar.add(new JLabel(DPMgr.CMD_SWITCH_TO));
	// Each selected item becomes the command CMD_SWITCH_TO followed by its text, so the item texts
	// have to be mode names that procCmd accepts.
	JComboBox<String> cmbMode = new JComboBox<>(new String[] { "Points", "Fern", "Mandel" });
	cmbMode.addActionListener(evt -> {
		_mgr.procCmd(DPMgr.CMD_SWITCH_TO + cmbMode.getSelectedItem());
		updateTitle();
	});
	bar.add(cmbMode);
	JLabel txtProgress = new JLabel();
	_mgr.setProgress(txtProgress);
	bar.add(txtProgress);
	JLabel txtInfo = new JLabel();
	_mgr.setInfo(txtInfo);
	bar.add(txtInfo);
	add(bar, BorderLayout.SOUTH);
	updateTitle();
} // DPFrame

/**
 * The title shows the manager's current file name, which New, Open and Save As can change.
 */
private void updateTitle() { setTitle(DPMgr.DP_TITLE + " - " + _mgr.getFnDp()); } // updateTitle

public static void main(String[] args)
{
	// Builds and shows the window on the Swing event thread.
	SwingUtilities.invokeLater(() -> new DPFrame().setVisible(true));
} // main
} // DPFrame
