/*
 * Central controller of a Swing painting tool: it owns the drawing area, the lists of points and
 * spirals, the Mandelbrot view window and all drawing settings, and reads and writes them as
 * INI-style .dp files through UtilCfg. Mouse events on DPArea update the current position and
 * nearest point, and the popup menu passes each clicked item's label to procCmd. procCmd changes a
 * setting and then calls runSave, which starts a fresh DPCalc thread on a newly filled image and
 * rewrites the .dp file. A timer thread polls every half second to refresh the progress and info
 * labels, reset the draw button, draw a cross on the current point and start the very first draw.
 * Mouse input is ignored while _isRunning is true.
 */
package dp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import pelvino.UtilCfg;
import pelvino.UtilDateTime;
import pelvino.UtilFile;
import pelvino.UtilGUI;
import pelvino.UtilLog;
import pelvino.UtilMisc;
import pelvino.UtilString;

// This class manages the whole system
public class DPMgr
{
/**
 * Used as the title of message boxes and of the background colour prompt.
 */
public static final String DP_TITLE = "Digital Painter (1.2a)";	
/**
 * Root folder for the log, the application config, the default .dp file, files created by newDp
 * and saveAsDp, and the Pic subfolder that receives PNG images.
 */
public static final String DP_HOME = "C:/Database/DP";
public static final String CFG_NAME = "DP.ini";
/**
 * The timer switches a button that shows this text back to BTN_DRAW once _isRunning is false; the
 * comparison ignores case.
 */
public static final String BTN_STOP = "Stop";
public static final String BTN_DRAW = "Redraw";
public static final String DP_PIC_DIR = "Pic";
public static final String DP_EXT = "dp";
/**
 * Fallback .dp file used when the application config holds no LastFile entry.
 */
public static final String DP_FN_DEFAULT = (DP_HOME + "/Default." + DP_EXT);

/**
 * Command strings double as popup labels. procCmd uppercases the incoming text, matches the Add
 * commands whole and the others by prefix, and for prefixes ending in a space the remaining word
 * (ON, OFF, IN, OUT, a style name) selects the action.
 */
public static final String CMD_ADD_POINT = "Add Point";
public static final String CMD_ADD_SPIRAL = "Add Spiral";
public static final String CMD_ADD_CIRCLE = "Add Circle";
public static final String CMD_SWITCH_TO = "Switch to ";
public static final String CMD_BG = "Background ";
public static final String CMD_ZOOM = "Zoom ";

public static final String CMD_SHOW_RANGE = "Show Color Range ";
public static final String CMD_COLOR_STYLE = "Color Style ";

public static final String CMD_EDIT = "Edit";
public static final String CMD_HIGH_RES = "High Resolution";
public static final String CMD_ROTATE = "Rotate";

public static final String CMD_RND = "Random";
public static final String CMD_ELEV_MODE = "Elevation Map ";
public static final String CMD_ELEV_HEIGHT = "Elevation Height";

public static final String CMD_SHARP = "Sharp Edge ";

public static final String CMD_CORESIZE = "Core Size";

public static final String DP_INI_MAIN = "General";

public static final double PIC_ELEV_MIN = -1000;
public static final double PIC_ELEV_MAX = 2000;

/**
 * A popup zoom multiplies the larger view span by 20/100 = 0.2 for Zoom In and divides it by 0.2,
 * a factor of 5, for Zoom Out.
 */
public static final double MANDEL_ZOOM_PERCENT = 20.0; // Zoom by 20%
/**
 * On a drag-zoom the new X span is 2.5 times the new Y span.
 */
public static final double MANDEL_ZOOM_X_FAC = 2.5;
/**
 * Default full Mandelbrot view; a Zoom Out that reaches past any of these four bounds resets the
 * view to them.
 */
public static final double MANDEL_MIN_X = -2.0;
public static final double MANDEL_MAX_X = 1.0;
public static final double MANDEL_MIN_Y = -1.0;
public static final double MANDEL_MAX_Y = 1.0;

public static final int MANDEL_PREC = 8;

/**
 * Style names are stored in the .dp file under ColorStyle and read back with valueOf, so renaming
 * a constant makes older files fail to load.
 */
public enum ColorStyle {
	HUE,
	PSYCHEDELIC,
	RANGE,	
	}

/**
 * The mode name is written verbatim under DrawMode; on load valueOf throws for unknown text, and
 * loadDp_ turns that into a -1 result. UNKNOWN is only the value before the first file loads.
 */
public enum DrawMode {
POINTS, // Arbitrary painter with points
FERN,   // Barnsley fern
MANDEL, // Iterated function system like Mandelbrot set
SPIRO,  // Parametric curves like spirograph
UNKNOWN, // Unknown
}
/**
 * Filled with the exception message by loadDp_ or with the unknown command text by procCmd; loadDp
 * shows it after a failed load.
 */
private String _strResponse = "";        // Last response message

private JButton _btnDraw;                // The draw button
private JLabel _txtProgress;             // Text field for progress

private JLabel _txtInfo;                 // Text field for info

/**
 * Set true just before a draw thread starts and cleared here by stop; while true the mouse
 * handlers return at once and the timer shows a percentage.
 */
public boolean _isRunning = false; // Something is running
private boolean _isBtnRunning = false;

/**
 * Passed to imageAdjust by saveImage; when true a large banner is drawn in the middle of the saved
 * PNG.
 */
public boolean _isTrial = true;

public boolean _mouseBusy = false; // Sign to avoid too fast MouseMove (allow finish MouseMove)

private int _initState = 0; // Initial state: 0=Startup, 1=Waiting for start draw, 2=Draw in progress

private int _timerCnt = 0; // Timer count to make sure the window is open long enough before issuing a draw

private DrawMode _drawMode = DrawMode.UNKNOWN; // Draw mode

/**
 * Recreated by every setArea call at the area's current size, so each draw begins on a fresh
 * image.
 */
private BufferedImage _image = null; // Buffered image to be saved
private Graphics2D _graph = null;   // Graphics to draw on image

private DPArea _dpArea = null;
private DPCalc _dpCalc = null;

/**
 * When false, saveImage returns 0 without writing any file.
 */
private boolean _bSaveImage = true;
/**
 * Adds the High Resolution item to the popup menu when true.
 */
public boolean _allowHighRes = false; // Allow high resolution drawing

private String _strFnDp;                           // The DP file name used, Empty if undefined

/**
 * Set by saveImage to the PNG path; saveDp(null) derives a .dp name from it by replacing the
 * extension.
 */
public String _strFnImage;                         // The name of the saved image file name

public String _strDpImage;                         // The name of the current loaded image file name
		
/**
 * Fills each new image in setArea and is stored as BGColor; the Background commands prompt for a
 * new value.
 */
public Color _bgClr = new Color(0, 255, 0);        // Background color
/**
 * Applied by the next successful saveImage and then set back to 0.
 */
public double _rotateAngleDeg = 0.0;               // Rotate angle (0=none)

/**
 * Last mouse position from mouseMove; Add Point places its point here and the spiral prompt
 * centres on it.
 */
public int _currX; // Current mouse pos
public int _currY;

/**
 * Copied from the area in setArea; used for the zoom aspect ratio, the range of random points and
 * the cross size.
 */
public int _cx; // The image size
public int _cy;

/**
 * Holds free points and the points generated from spirals; each point's _ptIdx is its position in
 * this list.
 */
private List<DrawPoint > _arrPoint = new ArrayList<DrawPoint>();   // Array of Points for new image
/**
 * Spiral definitions; only these, not their generated points, go to the Spiral section of the .dp
 * file, and load regenerates the points.
 */
private List<DrawSpiral> _arrSpiral = new ArrayList<DrawSpiral>(); // Array of Spiral

/**
 * Nearest point to the mouse in POINTS mode, refreshed by mouseMove; the timer draws a cross on
 * it.
 */
private DrawPoint _currPt = null; // Point under last selected mouse moving
/**
 * Taken from _currPt on a left press; a left release moves it to the release position.
 */
private DrawPoint _movePt = null; // Point if started moving a point (press mouse)

/**
 * When false, createNewPoints first puts a random-coloured point on each of the four corners.
 */
public boolean _bgUse = false;

public double _bgDist = 100.0;

/**
 * Distance from the first point inside which interpolateTwo returns that point's colour unblended;
 * the Core Size command clamps it to zero or more.
 */
public double _coreSize = 3.0;

public boolean _sharpEdge = false; // Use sharp edge (no interpolation)

/**
 * Turning the mode on through the menu also resets _elevationBorder to 3 and _elevationDistance to
 * 250.
 */
public boolean _elevationMap = false;

public double _elevationDistance = 250.0;

public int _elevationBorder = 3;


/**
 * Fern settings are read and written only when the file's mode is FERN.
 */
public int _fernMaxPoints = 2000000; // Maximum number of points for fern points

public int _fernColorScheme = 0;


/**
 * Mandelbrot settings are read and written only when the file's mode is MANDEL.
 */
public int _mandelMax = 1000; // Maximum value for Mandelbrot

public double _mandelColorCycles = 5.0;

/**
 * Current view rectangle in Mandelbrot coordinates; mouse positions are projected into it, zoom
 * and drag rewrite it, and it is saved as the CSV value MandelArea.
 */
public double _mandelMinX = MANDEL_MIN_X; // The currently viewed square

public double _mandelMaxX = MANDEL_MAX_X;

public double _mandelMinY = MANDEL_MIN_Y;

public double _mandelMaxY = MANDEL_MAX_Y;

/**
 * Mandelbrot coordinates under the mouse, set by mouseMove; a popup zoom centres on them.
 */
public double _currMandelX; // Current Mandel pos

public double _currMandelY;

/**
 * Created at the left press position in MANDEL mode and sized on release to the drag extent.
 */
public Rectangle _mandelTrackArea; // Track area in screen coordinates

/**
 * Endpoints of the RANGE colour style, prompted by that command and shown in the info label.
 */
public Color _mandelColorMin = Color.RED;

public Color _mandelColorMax = Color.YELLOW;

public boolean _mandelShowRange = false;

public ColorStyle _mandelColorStyle = ColorStyle.HUE;


// Log mechanism
private UtilLog _log;

// Configuration storage
public UtilCfg _cfgMgr;

// Constructor
public DPMgr()
{
// The log is created first because the config path is built from the log's home folder.
_log = new UtilLog(DP_HOME, "DP");
_cfgMgr = new UtilCfg(_log.getHome() + File.separator + DPMgr.CFG_NAME);

// The area must exist before listeners are attached to it and before any draw uses its size.
_dpArea = new DPArea(this);

// Add Mouse Listener to handle mouse movements

_dpArea.addMouseMotionListener(new MouseMotionAdapter() {
    // Each move updates the current position and nearest point unless a draw is running.
    @Override
    public void mouseMoved(MouseEvent evt) {
        if (_isRunning)
        	return;

        int nX = (int) evt.getPoint().getX();
        int nY = (int) evt.getPoint().getY();
        mouseMove(nX, nY);
    }
});

	// Button releases and presses are ignored entirely while a draw runs.
	_dpArea.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseReleased(MouseEvent evt) {
	        if (_isRunning)
	        	return;

	        int nX = (int) evt.getPoint().getX();
	        int nY = (int) evt.getPoint().getY();
	
	        // A right release opens the context menu; a left release finishes a point drag or a
	        // Mandelbrot zoom rectangle.
	        if (SwingUtilities.isRightMouseButton(evt)) {
	        	showPopup(evt);
	        }
	        if (SwingUtilities.isLeftMouseButton(evt)) {
	        	procMouseLeftClick(nX, nY, false);
	        }
	    }
	
    // A left press only records where a drag starts; the work happens on release.
    @Override
    public void mousePressed(MouseEvent evt) {
        if (_isRunning)
        	return;

        int nX = (int) evt.getPoint().getX();
        int nY = (int) evt.getPoint().getY();

        if (SwingUtilities.isLeftMouseButton(evt)) {
        	procMouseLeftClick(nX, nY, true);
        }
    }

    // The menu is rebuilt on every right-click so its items match the current mode and the on/off
    // state of each toggle.
    private void showPopup(MouseEvent evt) {
        JPopupMenu popup = new JPopupMenu();
        // Each item's label text is its command, so a label must keep matching a prefix that
        // procCmd checks.
        ActionListener menuListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                System.out.println("Processing command: " + event.getActionCommand());

                procCmd(event.getActionCommand());
            }
        };
        
        JMenuItem item;

        // Mandelbrot items; "Zoom In" becomes ZOOM IN and is matched by CMD_ZOOM.
        if (_drawMode == DrawMode.MANDEL) {
            popup.addSeparator();

            popup.add(item = new JMenuItem("Zoom Out"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);

            popup.add(item = new JMenuItem("Zoom In"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);

            // "Background Adjust" matches CMD_BG with the remainder ADJUST, which is not OFF, so
            // it prompts for a colour and turns the background on.
            popup.add(item = new JMenuItem("Background Adjust"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);

            // The label shows the opposite of the current state, so choosing it toggles the
            // setting.
            if (_mandelShowRange)
            	popup.add(item = new JMenuItem("Show Color Range Off"));
            else
            	popup.add(item = new JMenuItem("Show Color Range On"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);
            
            popup.addSeparator();

            popup.add(item = new JMenuItem("Color Style Hue"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);

            popup.add(item = new JMenuItem("Color Style Range"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);

            popup.add(item = new JMenuItem("Color Style Psychedelic"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);

            popup.addSeparator();
        }

        if (_drawMode == DrawMode.FERN) {
            popup.add(item = new JMenuItem("Background Adjust"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);

            popup.addSeparator();
        }
    
        if (_drawMode == DrawMode.SPIRO) {
            popup.add(item = new JMenuItem("Background Adjust"));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);

            popup.addSeparator();
        }

        // Point-painter items: background toggle, ways to add points, and rendering options.
        if (_drawMode == DrawMode.POINTS) {
	        if (_bgUse)
	        	popup.add(item = new JMenuItem("Background Off"));
	        else
	        	popup.add(item = new JMenuItem("Background On"));
	        item.setHorizontalTextPosition(JMenuItem.LEFT);
	        item.addActionListener(menuListener);
	
	        popup.addSeparator();
	
	        popup.add(item = new JMenuItem(CMD_ADD_POINT));
	        item.setHorizontalTextPosition(JMenuItem.LEFT);
	        item.addActionListener(menuListener);
	
	        popup.add(item = new JMenuItem(CMD_ADD_CIRCLE));
	        item.setHorizontalTextPosition(JMenuItem.LEFT);
	        item.addActionListener(menuListener);
	
	        popup.add(item = new JMenuItem(CMD_ADD_SPIRAL));
	        item.setHorizontalTextPosition(JMenuItem.LEFT);
	        item.addActionListener(menuListener);
	
	        popup.addSeparator();
	
	        popup.add(item = new JMenuItem(CMD_CORESIZE));
	        item.setHorizontalTextPosition(JMenuItem.LEFT);
	        item.addActionListener(menuListener);
	
	        popup.add(item = new JMenuItem(CMD_RND));
	        item.setHorizontalTextPosition(JMenuItem.LEFT);
	        item.addActionListener(menuListener);
	
	        // Label shows the state that the click will switch to.
	        if (_elevationMap)
	        	popup.add(item = new JMenuItem(CMD_ELEV_MODE + "Off"));
	        else
	        	popup.add(item = new JMenuItem(CMD_ELEV_MODE + "On"));
	        item.setHorizontalTextPosition(JMenuItem.LEFT);
	        item.addActionListener(menuListener);
	
	        // Elevation height can only be edited while the elevation map is on.
	        if (_elevationMap) {
	            popup.add(item = new JMenuItem(CMD_ELEV_HEIGHT));
	            item.setHorizontalTextPosition(JMenuItem.LEFT);
	            item.addActionListener(menuListener);
	        }

	        if (_sharpEdge)
	            popup.add(item = new JMenuItem(CMD_SHARP + "Off"));
	        else
	            popup.add(item = new JMenuItem(CMD_SHARP + "On"));
	        item.setHorizontalTextPosition(JMenuItem.LEFT);
	        item.addActionListener(menuListener);
        }

        // These items appear in every mode.
        popup.add(item = new JMenuItem("Edit"));
        item.setHorizontalTextPosition(JMenuItem.LEFT);
        item.addActionListener(menuListener);

        popup.add(item = new JMenuItem("Rotate"));
        item.setHorizontalTextPosition(JMenuItem.LEFT);
        item.addActionListener(menuListener);

        if (_allowHighRes) {
            popup.add(item = new JMenuItem(CMD_HIGH_RES));
            item.setHorizontalTextPosition(JMenuItem.LEFT);
            item.addActionListener(menuListener);
        }

        popup.setLabel("Justification");
        popup.setBorder(new BevelBorder(BevelBorder.RAISED));
        // Opens at the click position inside the component that received the event.
        popup.show(evt.getComponent(), evt.getX(), evt.getY());
    }
});

// Get the last used file name
String strFn = _cfgMgr.GetIniTxt(DP_INI_MAIN, "LastFile", DP_FN_DEFAULT);

// Load the DP file
this.loadDp(strFn);

// Set only after the file is loaded so the timer cannot start the first draw on data that has not
// been read.
_initState = 1; // Allow Timer to trigger next action

// Auto start Timer
startTimerThread();
} // Constructor

/**
 * Drops null and empty messages; writes to standard output only when no log object exists.
 */
public void addLog(String strMsg) {
	if (strMsg == null)
		return;
	
	if (strMsg.length() < 1)
		return;

	// Is the log already defined?
	if (_log != null) {
		_log.addLog(strMsg);
	} else
		System.out.println(strMsg);
} // addLog

// Set the area size
public void setSize(int nX, int nY)
{
	// Set the size of the screen
	_dpArea.setSize(nX, nY);

	// Get the size of the screen
	_dpArea.getSize();

	return;
} // setSize

public Dimension getSize() { return _dpArea.getSize(); } // getSize

/**
 * Must follow startDrawThread, because _dpCalc stays null until the first draw thread is created.
 */
public void stop(int nMode)
{
	_isRunning = false; // Indicate the stop to the calculating thread
	_dpCalc.interrupt();
	
	return;
} // stop()


/**
 * The int mode becomes the high-resolution factor of startDrawThread, so runSave(1) draws at
 * factor 1.0. The .dp file is written right after the thread is launched, not after the drawing
 * finishes.
 */
public void runSave(int nMode)
{
	startDrawThread(nMode);

	this.saveDp(_strFnDp);

	return;
} // runSave()

public void startDrawThread(double fHighRes)
{
	// Set before the thread starts so that the flag is already true when the new thread begins.
	_isRunning = true; // Indicate the start to the calculating thread
	_dpCalc = new DPCalc(this);
	// Resets the image and fills it with _bgClr at the area's current size before the thread
	// begins drawing.
	this.setArea(_dpArea);
	_dpCalc.setHighRes(fHighRes);
	_dpCalc.setName("DPCalc"); // Set the name for the thread
	// One below normal priority, so the calculation yields to the user interface thread.
	_dpCalc.setPriority(Thread.NORM_PRIORITY - 1); // Just below normal priority
	_dpCalc.start(); // Start the thread with the desired function

	return;
} // startDrawThread()

public boolean isRunning() { return _isRunning; }

public DrawMode getDrawMode() { return _drawMode; }
	
// Set the info: Graph and image for the drawing area
public void setArea(DPArea dpArea)
{
	// Width and height are taken from the area each time, so a resized window yields an image of
	// the new size.
	_cx = dpArea.getWidth();
	_cy = dpArea.getHeight();
	
	// Set/reset the image
	_image = new BufferedImage(_cx, _cy, BufferedImage.TYPE_INT_RGB);
	_graph = (Graphics2D) _image.getGraphics();

	// Set default backgroundColor
	_graph.setColor(_bgClr);
	// Without this fill a new TYPE_INT_RGB image would start black instead of the background
	// colour.
	_graph.fillRect(0, 0, _cx, _cy);

	return;
} // setArea

// Get the Graphics info for the Drawing area
public Graphics getGraph() { return _graph; }

// Get the Image info for the Drawing area
public BufferedImage getImage() { return _image; }


// Get the DPArea info for the Drawing area
public DPArea getArea() { return _dpArea; }
public int getCX() { return _cx; }
public int getCY() { return _cy; }

// Timer
private void startTimerThread()
{	
	// Runs processMgrTimer every 500 ms in an endless loop for the life of the program.
	Thread th = new Thread("DPTimer")
	   {
	       public void run()
	       {
	    	   // Infinite loop to create regular Timer Events
		       while (true)
		       {
		       	   processMgrTimer();
		       	   UtilMisc.sleepMilliSecs(500);
		       }
	       } // run
	   }; // Thread

	th.start();
} // startTimerThread

// Process Timer
private void processMgrTimer()
{
	// Do we have a valid Text field?
	if (_txtProgress != null)
	{
		// Progress text is empty when idle; during a draw it shows DPCalc's percentage with two
		// decimals, for example "42.37%".
		String strProgress = "";
	
		if (_isRunning && (_dpCalc != null) )
			strProgress = String.format("%.2f%%", _dpCalc.getPercent());

		// Set the progress text
		_txtProgress.setText(strProgress);
	} // _txtProgress != null

	// When idle, marks the current point with a cross whose size is one fortieth of the width, for
	// example 20 pixels on an 800-pixel area.
	if ( (!_isRunning) && (_currPt != null) && (_dpArea != null) ) {
		int drawSizeX = _cx / 40; // Cross size
		_dpArea.drawCross(_currPt, drawSizeX);
	} // (!_isRunning) && (_currPt != null) && (_dpArea != null)

	// Do we have a valid Text field?
	if (_txtInfo != null) {
		// For example "X=120 Y=45", followed by the current point in POINTS mode or the Mandelbrot
		// coordinates and range colours in MANDEL mode.
		String strInfo = ("X=" + _currX + " Y=" + _currY);

		if ( (_drawMode == DrawMode.POINTS) && (_currPt != null) )
			strInfo += (" (Pt" + _currPt + ")");

		if (_drawMode == DrawMode.MANDEL) 
			strInfo += (" (Mandel: X=" + String.format("%.6f", _currMandelX) + " Y=" + String.format("%.6f", _currMandelY) +
				" Color=" + UtilMisc.getColorTxt(_mandelColorMin) + "/" + UtilMisc.getColorTxt(_mandelColorMax) + ")");

		// Set the info text
		_txtInfo.setText(strInfo);
	} // _txtInfo != null

	// Do we have a valid Button?
	if (_btnDraw != null)
	{
		// Get the actual Button text
		String strBtn = _btnDraw.getText();
		
		// Restores the button label once a draw ended, whether by stop or otherwise.
		if (strBtn.equalsIgnoreCase(BTN_STOP) && (!_isRunning) )
			_btnDraw.setText(BTN_DRAW);
	} // _btnDraw != null

	// Startup sequence: the constructor sets state 1, and the first draw happens on a later tick.
	if (_initState == 1) {
		_timerCnt++;
		
		// The count reaches 3 on the third tick, about one second after start; if the area still
		// has zero width the count keeps growing and the test is retried each tick.
		if ( (_timerCnt > 2) && (_dpArea != null) && (_dpArea.getWidth() > 0) ) {
			_initState = 2;
			// Make sure there is at least 3 Timer events before starting to draw
			startDrawThread(1.0); // Run the first time only
		} // _timerCnt > 2
	} // _initState == 1

	return;
} // processMgrTimer()

// Setup the Progress Text field
public void setProgress(JLabel txtProgress) { _txtProgress = txtProgress; } // setProgress

// Setup the Info Text field
public void setInfo(JLabel txtInfo) { _txtInfo = txtInfo; } // setInfo

// Setup the Button that should receive end messages
public void setButton(JButton btnDraw) { _btnDraw = btnDraw; } // setButton

public Color getBG() { return Color.BLUE; } // getBG

public JLabel getProgressTxt() { return _txtProgress; } // getProgressTxt

// Change the image
private BufferedImage imageAdjust(BufferedImage old, boolean bTrial)
{
	// Copies the image into a new ARGB image so the text is drawn on the copy and the drawing
	// image stays unchanged.
	int nCX = old.getWidth();
	int nCY = old.getHeight();
	
    BufferedImage img = new BufferedImage(nCX, nCY, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = img.createGraphics();
    g2d.drawImage(old, 0, 0, null);

    g2d.setPaint(Color.black);

    // The footer text includes the current year at save time.
    String strYear = UtilDateTime.getCurrentDateTimeFormatedString("yyyy");

    String strAdd = "(C) Copyright " + strYear + " - Studio Canvas canvas.example/dp";
    
    Font fontBig = new Font("Ariel", Font.ITALIC, 14);    
    g2d.setFont(fontBig);

    FontMetrics fm = g2d.getFontMetrics();
    // Centres the footer horizontally and places its baseline one and a half text heights above
    // the bottom edge.
    int x = (nCX / 2) - fm.stringWidth(strAdd) / 2;
    int y = nCY - fm.getHeight() - fm.getHeight()/2 ;
    g2d.drawString(strAdd, x, y );

    // Trial mode adds a yellow 550 by 260 box and a blue banner near the centre.
    if (bTrial) {
	    fontBig = new Font("Ariel", Font.BOLD, 48);
        g2d.setFont(fontBig);

	    strAdd = "Trial is active!";
	    x = (nCX / 2) - fm.stringWidth(strAdd) / 2;
	    y = (nCY / 2) - fm.getHeight() / 2 ;
	    fm.getStringBounds(strAdd, g2d);

		g2d.setColor(Color.YELLOW);
		g2d.fillRect(x-200, y-130, 550, 260);

		g2d.setPaint(Color.BLUE);
	    g2d.setColor(Color.BLUE);
	    g2d.drawString(strAdd, x, y );
    } // bTrial

    g2d.dispose();

    return img;
} // imageAdjust

// Save the PNG image
// Return -1 == failed, otherwise, return the file size
public int saveImage(BufferedImage image)
{
	// Returns 0 when saving is disabled, -1 when writing fails, otherwise the size in bytes of the
	// written file.
	if (!_bSaveImage)
		return 0; // Debug mode

	String strPre = "Big_";	
	
	// A null argument saves the current drawing image with prefix Pic_; a passed-in image is saved
	// with prefix Big_.
	if (image == null) {
		image = _image;
		strPre = "Pic_";
	}

	// The file name for the image save
	_strFnImage = DP_HOME + File.separator + DP_PIC_DIR + File.separator + strPre + UtilFile.getNowPrefix() + ".png";
	// The name is built from the current time prefix, so each save creates a new file rather than
	// overwriting.
	_strFnImage = UtilFile.convFileSeparator(_strFnImage, File.separatorChar);

	// Make sure the directory exists
	UtilFile.makeDirectoryFromFile(_strFnImage);

	File fImg = new File(_strFnImage);

    try
    {
        // The footer and optional trial banner are added only to the saved copy.
        BufferedImage imageOut = imageAdjust(image, _isTrial);

        ImageIO.write(imageOut, "PNG", fImg);

        // Rotation works on the file already written, so it needs the PNG on disk first.
        if (_rotateAngleDeg != 0.0) {
        	UtilGUI.imageRotate(_strFnImage, _rotateAngleDeg);
        	
            this.addLog("Rotate Complete: " + _rotateAngleDeg + " Deg File=" + _strFnImage);        	
        } // _rotateAngleDeg != 0.0
        
        // Reached only when the write succeeded; after an IOException the angle is kept for the
        // next save.
        _rotateAngleDeg = 0.0;  // Reset after using it
    }
    catch (IOException e)
    {
        e.printStackTrace();
        return -1;
    }

    // The size is read back from disk after any rotation.
    int ret = (int)UtilFile.getFileSize(_strFnImage);

    this.addLog("Image saved to: " + _strFnImage + "(" + ret + " bytes)");

	return ret;
} // saveImage

// Load the defined data
public int loadDp(String strFnDp)
{
	// Wraps loadDp_ and shows the collected error text in a message box when loading fails; a
	// negative result is passed on unchanged.
	int retLoad = loadDp_(strFnDp);

	if (retLoad >= 0)
		return retLoad; // Success

	String strMsg = "Error loading: " + strFnDp + "\n" + _strResponse;

	UtilGUI.showMessage(strMsg, DP_TITLE, UtilGUI.MSG_TYPE_ERROR);

	return retLoad;
} // loadDp

// Load the defined data
public int loadDp_(String strFnDp)
{
	// Any exception raised while reading, such as an unknown DrawMode name, is caught below and
	// returned as -1.
	try {
		// The lists are cleared first, so a failed load leaves no points or spirals.
		_arrPoint.clear(); // Reset the array
		_arrSpiral.clear(); // Reset the array
	
		UtilCfg cfgDp = new UtilCfg(strFnDp);

		cfgDp.GetIniInt(DP_INI_MAIN, "CX", _cx);
		cfgDp.GetIniInt(DP_INI_MAIN, "CY", _cy);

		cfgDp.SetIniTxt(DP_INI_MAIN, "File", _strFnDp);
		
		// Files without a DrawMode entry are read as POINTS.
		String strMode = cfgDp.GetIniTxt(DP_INI_MAIN, "DrawMode", DrawMode.POINTS.name());

		_drawMode = DrawMode.valueOf(strMode);

		if (_drawMode == DrawMode.SPIRO)
			_bgClr = cfgDp.GetIniColor(DP_INI_MAIN, "BGColor");

		if (_drawMode == DrawMode.FERN) {
			_fernColorScheme = cfgDp.GetIniInt(DP_INI_MAIN, "ColorScheme", _fernColorScheme);
			_fernMaxPoints = cfgDp.GetIniInt(DP_INI_MAIN, "FernMax", _fernMaxPoints);
		} // _drawMode == DrawMode.FERN

		// The colour keys here are read without a default value.
		if (_drawMode == DrawMode.MANDEL) {
			_bgClr = cfgDp.GetIniColor(DP_INI_MAIN, "BGColor");

			_mandelMax = cfgDp.GetIniInt(DP_INI_MAIN, "MandelMax", _mandelMax);

			_mandelColorCycles = cfgDp.GetIniDouble(DP_INI_MAIN, "MandelColorCycles", _mandelColorCycles);

			_mandelColorMin = cfgDp.GetIniColor(DP_INI_MAIN, "ColorStart");

			_mandelColorMax = cfgDp.GetIniColor(DP_INI_MAIN, "ColorEnd");

			strMode = cfgDp.GetIniTxt(DP_INI_MAIN, "ColorStyle", ColorStyle.HUE.name());

			_mandelColorStyle = ColorStyle.valueOf(strMode);

			// Setup the default range, if undefined in the INI file

			String strMandel = cfgDp.GetIniTxt(DP_INI_MAIN, "MandelArea", "");

			// MandelArea holds minX, maxX, minY, maxY in that order, as saveDp writes it.
			if ( (strMandel != null) && (strMandel.length() > 0) ) {
				List<String> arrCSV = new ArrayList<String>(); // Storage for fields

				int maxCol = UtilString.LoadCSVFields(strMandel, arrCSV);

				// With fewer than four fields the previous view is kept; an empty or missing entry
				// resets to the default view in the else branch.
				if (maxCol >= 4) {
					_mandelMinX = UtilMisc.getDoubleAlways(arrCSV.get(0));
					_mandelMaxX = UtilMisc.getDoubleAlways(arrCSV.get(1));
					_mandelMinY = UtilMisc.getDoubleAlways(arrCSV.get(2));
					_mandelMaxY = UtilMisc.getDoubleAlways(arrCSV.get(3));
				} // maxCol >= 4
			} else {
				_mandelMinX = MANDEL_MIN_X;
				_mandelMaxX = MANDEL_MAX_X;
				_mandelMinY = MANDEL_MIN_Y;
				_mandelMaxY = MANDEL_MAX_Y;
			} // strMandel == null
		} // _drawMode == DrawMode.MANDEL

		// Points and spirals are only read for POINTS files, so other modes keep empty lists.
		if (_drawMode == DrawMode.POINTS) {
			_bgUse = cfgDp.GetIniYesNo(DP_INI_MAIN, "BGUse", false);

			_sharpEdge = cfgDp.GetIniYesNo(DP_INI_MAIN, "SharpEdge", false);

			_bgClr = cfgDp.GetIniColor(DP_INI_MAIN, "BGColor");

			_coreSize = cfgDp.GetIniDouble(DP_INI_MAIN, "CoreSize", 0.0);
			
			_elevationMap = cfgDp.GetIniYesNo(DP_INI_MAIN, "Elevation", false);

			_elevationBorder = cfgDp.GetIniInt(DP_INI_MAIN, "ElevationBorder", 3);
			
			_elevationDistance = cfgDp.GetIniDouble(DP_INI_MAIN, "ElevationDistance", 250.0);

		int maxPt = 10000; // Maximum number of points

		// Keys are numbered from 1 and read in order up to 10000.
		for (int idxPt = 0; idxPt < maxPt; idxPt++) {
			String strValue = cfgDp.GetIniTxt("Points", String.format("%d", idxPt+1), "");

			// The first missing or empty key ends the scan, so entries after a gap in numbering
			// are not read.
			if (strValue.isEmpty())
				break; // Active index ends here!

			// Lines that createPt cannot turn into a point are skipped and do not stop the scan.
			DrawPoint pt = DrawPoint.createPt(strValue);

			if (pt != null)
				this.addPoint(pt);
		} // for idxPt

		int maxSpiral = 10000; // Maximum number of spiral

		for(int idxSpiral = 0; idxSpiral < maxSpiral; idxSpiral++) {
			String strValue = cfgDp.GetIniTxt("Spiral", String.format("%d", idxSpiral+1), "");

			if (strValue.isEmpty())
				break; // Active index ends here!

			DrawSpiral sp = DrawSpiral.createSpiral(strValue);

			// The spiral is kept and its points are regenerated into the point list.
			if (sp != null) {
				this.addSpiralPoints(sp); // Keep the spiral and add its points to Point array
			} // Spiral created
		} // for idxSpiral
		} // _drawMode == DrawMode.POINTS
		
		// The file name is recorded only after a successful load, and the application config
		// remembers it for the next start.
		_strFnDp = UtilFile.convFileSeparator(strFnDp, File.separatorChar);
		
		_cfgMgr.SetIniTxt(DP_INI_MAIN, "LastFile", _strFnDp); // Save last used DP image

		return 0; // Success
	} catch(Exception ex) {
		_strResponse = ex.getMessage();

		return -1; // Fail
	} // Exception ex
} // loadDp_

/**
 * Keeps the definition so saveDp can write it, then expands it into points.
 */
int addSpiralPoints(DrawSpiral sp) {
	_arrSpiral.add(sp); // Keep the spiral

	return addSpiralPoints(sp._maxPt, sp._fRounds, sp._fRadius, sp._centerX, sp._centerY, sp._colorStart, sp._colorEnd);
} // addSpiralPoints

// Add points for spiral to the point array: nX0,nY0 = center, fCirRadius = radius away from center
int addSpiralPoints(int maxNewPt, double fRounds, double fCirRadius, int nX0, int nY0, Color clrStart, Color clrEnd) {
	// Example for a spiral of 100 points, 3 rounds and radius 50: radius grows by 0.5 per point,
	// the angle by 10.8 degrees and the colour percentage by 1.
	double fRadiusIncr = fCirRadius / maxNewPt;

	double fRadius = fRadiusIncr;

	double fPercentIncr = 100.0f / maxNewPt;

	double fPercent = 0;

	boolean bCircle = false; // true=Draw a circle with 100% interpolation

	// One round or fewer gives a circle at full radius whose colour runs from start to end over
	// the first half and back over the second; with 100 points the percentage rises in steps of 2
	// up to 100, then falls.
	if (fRounds <= 1.0f) {
		fRounds = 1.0f;
		fRadiusIncr = 0; // Full circle with full size
		fRadius = fCirRadius; // Start at max circle
		fPercentIncr = 200.0f / maxNewPt; // Arc with 100% interpolation
		bCircle = true; // true=Draw a circle with 100% interpolation back and forth
	} // Only one round for circle

	// Total sweep is 360 degrees times the number of rounds, shared evenly among the points.
	double fAngleIncr = 360.0 * fRounds / maxNewPt;

	double fAngle = 0;

	// Angles are turned into radians by multiplying by pi/180; sine gives X and cosine gives Y, so
	// angle 0 lies straight below the centre in screen coordinates.
	for (int idxCir = 0; idxCir < maxNewPt; idxCir++) {
			// Calculate X and Y for the radius (degrees to radians)
			double fDeltaX = fRadius * Math.sin(UtilMisc.AngleToRadian(fAngle));
		double fDeltaY = fRadius * Math.cos(UtilMisc.AngleToRadian(fAngle));
		
			// Round the values go get the associated delta position
			int deltaX = (int)(fDeltaX);
		// The cast truncates toward zero, so points may land up to one pixel closer to the centre
		// than the exact curve.
		int deltaY = (int)(fDeltaY);
		
			// Get the absolute values
			int nX = nX0 + deltaX;
		int nY = nY0 + deltaY;

			Color clr = UtilMisc.RGBInterpolate(clrStart, clrEnd, fPercent);

		// A nonzero _ptIdxSpiral marks the point as generated, so saveDp leaves it out of the
		// Points section.
		DrawPoint pt = this.addPoint(nX, nY, clr);
		pt._ptIdxSpiral = 1; // Mark as spiral

		fAngle += fAngleIncr; // Increase the angle for next round

		// The percentage is used before it is changed, so the colour for a point comes from the
		// previous step.
		if (bCircle) {
			if (idxCir >= (maxNewPt / 2))
				fPercent -= fPercentIncr;
			else
				fPercent += fPercentIncr;

			System.out.println("Circle Idx=" + idxCir + " Percent=" + fPercent);
		} else {
			fRadius += fRadiusIncr; // Increase the radius for next round

			fPercent += fPercentIncr; // Change the percent if static color
		} // bCircle
	} // Loop for spiral

	return maxNewPt;
} // addSpiralPoints

// Create new points randomly distributed
private void createNewPoints(int newPt) {
	// Replaces all points and spirals and forces POINTS mode before generating.
	_drawMode = DrawMode.POINTS; // Set the drawing mode to points

	_arrPoint.clear(); // Reset the array
	_arrSpiral.clear(); // Reset the array

	// Without a background colour the corners get points, so every part of the image lies between
	// points.
	if (!_bgUse) {
		this.addPoint(0, 0, UtilMisc.colorRandom());                // Top Left Corner
		this.addPoint(_cx - 1, 0, UtilMisc.colorRandom());            // Top Right Corner
		this.addPoint(0, _cy - 1, UtilMisc.colorRandom());            // Bottom Left Corner
		this.addPoint(_cx - 1, _cy - 1, UtilMisc.colorRandom());        // Bottom Right Corner
	} // _bgUse

	Random rand = new Random();

	// Positions are drawn uniformly within the image, which requires _cx and _cy to be positive as
	// Random.nextInt needs.
	for (int idxNew = 0; idxNew < newPt; idxNew++) {
		int idxX = rand.nextInt(_cx);
		int idxY = rand.nextInt(_cy);
		this.addPoint(idxX, idxY, UtilMisc.colorRandom());
	} // for idxNew

	// Save the new points to the DP file
	saveDp(_strFnDp);
} // createNewPoints

// Save the settings
public int saveDp(String strFnDp) {
	// A null name takes the last PNG path with a .dp extension; a given name is deleted first so
	// keys from an older save do not remain.
	if (strFnDp == null)
		strFnDp = UtilFile.replaceExtension(_strFnImage, DP_EXT);
	else
		UtilFile.deleteFile(strFnDp); // Implicitely save

	// Perform the save
	UtilCfg cfgDp = new UtilCfg(strFnDp);
	
	// Background colour, size and mode are written for every mode; the rest depends on the mode.
	cfgDp.SetIniColor(DP_INI_MAIN, "BGColor", _bgClr);

	cfgDp.SetIniInt(DP_INI_MAIN, "CX", _cx);
	cfgDp.SetIniInt(DP_INI_MAIN, "CY", _cy);

	cfgDp.SetIniTxt(DP_INI_MAIN, "DrawMode", _drawMode.name());

	// The view is stored as one CSV string so loadDp_ can split it into four numbers.
	if (_drawMode == DrawMode.MANDEL) {
		cfgDp.SetIniTxt(DP_INI_MAIN, "ColorStyle", _mandelColorStyle.name());

		cfgDp.SetIniInt(DP_INI_MAIN, "MandelMax", _mandelMax);

		cfgDp.SetIniDouble(DP_INI_MAIN, "MandelColorCycles", _mandelColorCycles, 1);

		String strMandel = ("" + _mandelMinX + "," + _mandelMaxX + "," + _mandelMinY + "," + _mandelMaxY);

		cfgDp.SetIniTxt(DP_INI_MAIN, "MandelArea", strMandel);

		cfgDp.SetIniColor(DP_INI_MAIN, "ColorStart", _mandelColorMin);

		cfgDp.SetIniColor(DP_INI_MAIN, "ColorEnd", _mandelColorMax);
	} // _drawMode == DrawMode.MANDEL

	if (_drawMode == DrawMode.FERN) {
		cfgDp.SetIniInt(DP_INI_MAIN, "ColorScheme", _fernColorScheme);

		cfgDp.SetIniInt(DP_INI_MAIN, "FernMax", _fernMaxPoints);
	} // _drawMode == DrawMode.FERN

	if (_drawMode == DrawMode.POINTS) {
		cfgDp.SetIniYesNo(DP_INI_MAIN, "BGUse", _bgUse);

		cfgDp.SetIniYesNo(DP_INI_MAIN, "SharpEdge", _sharpEdge);

		cfgDp.SetIniDouble(DP_INI_MAIN, "CoreSize", _coreSize, 1);	

		cfgDp.SetIniYesNo(DP_INI_MAIN, "Elevation", _elevationMap);

		cfgDp.SetIniInt(DP_INI_MAIN, "ElevationBorder", _elevationBorder);

		cfgDp.SetIniDouble(DP_INI_MAIN, "ElevationDistance", _elevationDistance, 1);

		// Spirals are written with keys 1 to n in list order.
		int maxSpiral = this.GetNumSpiral();

		for (int idxSpiral = 0; idxSpiral < maxSpiral; idxSpiral++) {
	   	DrawSpiral sp = this.GetSpiral(idxSpiral);
	   	
	   	String strValue = sp.getTxt(); // Format the info as one string line

	   	cfgDp.SetIniTxt("Spiral", String.format("%d", idxSpiral + 1), strValue);
		} // loop all spiral

		int maxPt = this.GetNumPoint();
		int nKey = 0;

		for (int idxPt = 0; idxPt < maxPt; idxPt++) {
			DrawPoint pt = this.GetPoint(idxPt);
			
			// Generated spiral points are skipped; free points are written with keys 1 to n, as
			// loading stops at the first missing key.
			if (pt._ptIdxSpiral > 0)
				continue; // Spiral points are stored in the spiral section!

			String strValue = pt.getTxt(); // Format the info as one string line

			cfgDp.SetIniTxt("Points", String.format("%d", ++nKey), strValue);
		} // loop all points
	} // _drawMode == DrawMode.POINTS
	
	return 0;
} // saveDp

// Get the spiral
public DrawSpiral GetSpiral(int idx) {
	// Both lookups return null for an index outside the list instead of throwing.
	if ( (idx >= 0) && (idx < this.GetNumSpiral()) )
		return _arrSpiral.get(idx);

	return null;
} // GetSpiral

public int GetNumSpiral() { return _arrSpiral.size(); } // GetNumSpiral

// Get the pointers to the point info
public DrawPoint GetPoint(int idx) {
	if ( (idx >= 0) && (idx < this.GetNumPoint()) )
		return _arrPoint.get(idx);

	return null;
} // GetPoint

public int GetNumPoint() { return _arrPoint.size(); } // GetNumPoint

// Add a new point to the array
public DrawPoint addPoint(DrawPoint pt) {
	// The index is taken before adding, so it equals the point's position in the list.
	pt._ptIdx = _arrPoint.size();

	_arrPoint.add(pt);

	this.addLog("Added Pt: " + pt);

	return pt;	
} // addPoint

// Add a new point to the array
public DrawPoint addPoint(int x, int y, Color color) {
	DrawPoint pt = new DrawPoint();

	pt._ptX = x;
	pt._ptY = y;
	pt._ptColor = color;

	return this.addPoint(pt);
} // addPoint

/**
 * Returns only the file-name part of the current .dp path, or an empty string when none is set.
 */
public String getFnDp() {
	if (_strFnDp != null)
		return UtilFile.extractFileName(_strFnDp);

	return "";
} // getFnDp

// Process a command from the mouse drop down command
public int procCmd(String strCmd) {
	// Uppercasing first lets each test compare against the uppercased constant; the substring
	// lengths still match because the constants are plain letters.
	strCmd = strCmd.toUpperCase();

	// Any remainder other than OFF turns the range display on; the view is redrawn and saved.
	if (strCmd.startsWith(CMD_SHOW_RANGE.toUpperCase())) {
		strCmd = strCmd.substring(CMD_SHOW_RANGE.length());

		if (strCmd.equalsIgnoreCase("OFF"))
			_mandelShowRange = false; // Don't draw the range
		else
			_mandelShowRange = true; // Draw the range

		runSave(1); // Redraw image

		return 0; // OK
	} // CMD_SHOW_RANGE


	// HUE prompts for colour cycles, RANGE prompts for cycles and both end colours, PSYCHEDELIC
	// needs no input; an unknown style name only redraws.
	if (strCmd.startsWith(CMD_COLOR_STYLE.toUpperCase())) {
		strCmd = strCmd.substring(CMD_COLOR_STYLE.length());

		// Prompt for the color cycles, then apply the color style
		if (strCmd.equalsIgnoreCase(ColorStyle.HUE.name())) {
			String strNew = UtilGUI.prompText("Color Cycles", "Enter number of new Color Cycles:", String.format(Locale.ROOT, "%.1f", _mandelColorCycles), _btnDraw);

			_mandelColorCycles = UtilMisc.getDoubleAlways(strNew);
			
			_mandelColorStyle = ColorStyle.HUE;
		} // CMD_COLOR_STYLE

		if (strCmd.equalsIgnoreCase(ColorStyle.PSYCHEDELIC.name()))
			_mandelColorStyle = ColorStyle.PSYCHEDELIC;

		if (strCmd.equalsIgnoreCase(ColorStyle.RANGE.name())) {
			String strNew = UtilGUI.prompText("Color Cycles", "Enter number of new Color Cycles:", String.format(Locale.ROOT, "%.1f", _mandelColorCycles), _btnDraw);

			_mandelColorCycles = UtilMisc.getDoubleAlways(strNew);

			_mandelColorMin = UtilGUI.promptColor(_txtProgress, "Start Color", _mandelColorMin);

			_mandelColorMax = UtilGUI.promptColor(_txtProgress, "End Color", _mandelColorMax);

			_mandelColorStyle = ColorStyle.RANGE;
		} // CMD_COLOR_STYLE

		runSave(1); // Redraw image

		return 0; // OK
	} // CMD_COLOR_STYLE

	// Example with view -2..1 by -1..1 on an 800 by 600 area: the larger span is 3, Zoom In gives
	// 0.6, and the new view is 0.8 wide and 0.6 high around the mouse position.
	if (strCmd.startsWith(CMD_ZOOM.toUpperCase())) {
		double fMinX = _mandelMinX;
		double fMaxX = _mandelMaxX;
		double fMinY = _mandelMinY;
		double fMaxY = _mandelMaxY;

		double fCenterX = (_mandelMaxX + _mandelMinX) / 2.0;
		double fCenterY = (_mandelMaxY + _mandelMinY) / 2.0;
		
		// New center is set to where the mouse is already
		fCenterX = _currMandelX; // Current Mandel pos
		fCenterY = _currMandelY;

		// A zero span becomes 0.1 and a negative span is made positive, so the zoom always works
		// from a positive size.
		double fDeltaX = (fMaxX - fMinX);

		if (fDeltaX == 0.0)
			fDeltaX = 0.1;

		if (fDeltaX < 0)
			fDeltaX = -fDeltaX; // Just in case it did not draw top.bottom

		double fDeltaY = (fMaxY - fMinY);

		if (fDeltaY == 0.0)
			fDeltaY = 0.1;

		if (fDeltaY < 0)
			fDeltaY = -fDeltaY; // Just in case it did not draw top.bottom

		double fDelta = fDeltaX;

		if (fDelta < fDeltaY)
			fDelta = fDeltaY;

		// The remaining word picks the direction: OUT enlarges the span five times, anything else
		// shrinks it to a fifth.
		strCmd = strCmd.substring(CMD_ZOOM.length());

		// Apply the zoom factor
		if (strCmd.equalsIgnoreCase("OUT"))
			fDelta = fDelta / (MANDEL_ZOOM_PERCENT/100.0);
		else
			fDelta = fDelta * (MANDEL_ZOOM_PERCENT/100.0);

		// Check if the X and Y equal the screen size
		double fScreenRatio = (double)_cx / _cy;

		// Multiplying the X span by the width to height ratio keeps the Mandelbrot view in the
		// same proportion as the screen.
		_mandelMinX = fCenterX - (fDelta * fScreenRatio / 2.0);
		_mandelMaxX = fCenterX + (fDelta * fScreenRatio / 2.0);

		_mandelMinY = fCenterY - (fDelta / 2.0);
		_mandelMaxY = fCenterY + (fDelta / 2.0);

		// In the example above Zoom Out gives a span of 15, which passes the default bounds and
		// resets the view.
		boolean bReset = false; // Bad values, reset from left to right

		if (_mandelMinX < MANDEL_MIN_X)
			bReset = true;

		if (_mandelMaxX > MANDEL_MAX_X)
			bReset = true;

		if (_mandelMinY < MANDEL_MIN_Y)
			bReset = true;

		if (_mandelMaxY > MANDEL_MAX_Y)
			bReset = true;

		// Only zooming out can trigger the reset.
		if (strCmd.equalsIgnoreCase("IN"))
			bReset = false; // Zoom in is always allow if possible

		if (bReset) {
			_mandelMinX = MANDEL_MIN_X;
			_mandelMaxX = MANDEL_MAX_X;
			_mandelMinY = MANDEL_MIN_Y;
			_mandelMaxY = MANDEL_MAX_Y;
		} // bReset

		runSave(1); // Redraw image

		return 0; // OK
	} // CMD_ZOOM


	// Needs a current point from an earlier mouse move; a cancelled prompt returns null and
	// aborts.
	if (strCmd.startsWith(CMD_ELEV_HEIGHT.toUpperCase())) {
	    if (_currPt == null)
	    	return -1;  // No mouse move executed

	    String strElev = UtilGUI.prompText("Digital Painter Elevation Height", "Enter the core size:", String.format(Locale.ROOT, "%.1f", _currPt._ptElevation), _btnDraw);

	    if (strElev == null)
	    	return -1;  // No value entered

	    double newElev = UtilMisc.getDoubleAlways(strElev);

	    if (newElev != _currPt._ptElevation) {
	    	_currPt.setElevation(newElev);

	    	runSave(1);  // Redraw image
	    } // newValue != _currPt._ptElevation

	    return 0;  // OK
	} // CMD_ELEV_HEIGHT


	// ON also resets the border to 3 and the distance to 250; any other remainder turns the map
	// off.
	if (strCmd.startsWith(CMD_ELEV_MODE.toUpperCase())) {
		strCmd = strCmd.substring(CMD_ELEV_MODE.length());

		if (strCmd.equalsIgnoreCase("ON")) {
			_elevationMap = true; // Elevation map mode is on
			_elevationBorder = 3; // Reset border to 3
			_elevationDistance = 250;
		} else
			_elevationMap = false; // Elevation map mode is off

		runSave(1); // Redraw image

		return 0; // OK
	} // CMD_ELEV_MODE


	if (strCmd.startsWith(CMD_ELEV_MODE.toUpperCase())) {
		strCmd = strCmd.substring(CMD_ELEV_MODE.length());

		if (strCmd.equalsIgnoreCase("ON")) {
			_elevationMap = true; // Elevation map mode is on
			_elevationBorder = 3; // Reset border to 3
			_elevationDistance = 250;
		} else
			_elevationMap = false; // Elevation map mode is off

		runSave(1); // Redraw image

		return 0; // OK
	} // CMD_ELEV_MODE


	// ON selects sharp edges; any other remainder selects interpolation.
	if (strCmd.startsWith(CMD_SHARP.toUpperCase())) {
		strCmd = strCmd.substring(CMD_SHARP.length());

		if (strCmd.equalsIgnoreCase("ON"))
			_sharpEdge = true; // Use sharp edge mode
		else
			_sharpEdge = false; // Use interpolation mode

		runSave(1); // Redraw image

		return 0; // OK
	} // CMD_SHARP


	// Default is 6 new points; createNewPoints saves once and runSave saves again after starting
	// the redraw.
	if (strCmd.startsWith(CMD_RND.toUpperCase())) {
		String strNew = UtilGUI.prompText("New Points", "Enter number of new Points:", "6", _btnDraw);

		int newPt = UtilMisc.getIntAlways(strNew);

		this.createNewPoints(newPt);
		runSave(1);

		return 0;
	} // CMD_RND


	// A cancelled prompt returns -1; negative input is clamped to 0, and the image is redrawn only
	// when the value changed.
	if (strCmd.startsWith(CMD_CORESIZE.toUpperCase())) {
		// Use a dialog to get the new values!
		String strSize = UtilGUI.prompText("Digital Painter Core Size", "Enter the core size:", String.format(Locale.ROOT, "%.1f", _coreSize), _btnDraw);

		if (strSize == null)
			return -1; // No value entered

		double coreSize = UtilMisc.getDoubleAlways(strSize);

		if (coreSize < 0)
			coreSize = 0;

		if (coreSize != _coreSize) {
			_coreSize = coreSize;

			runSave(1); // Redraw image
		} // coreSize != _coreSize

		return 0;
	} // CMD_CORESIZE


	// Opens the .dp file for manual editing, then reloads it and redraws, so edits made in the
	// file appear at once; a file that fails to load is left as it is, and nothing is redrawn.
	if (strCmd.startsWith(CMD_EDIT.toUpperCase())) {
	   UtilFile util = new UtilFile();

	   // Show the DP file for editing
	   util.showFile(_strFnDp, null);

	   if (this.loadDp(_strFnDp) < 0) // Load the file again (in case it has changed)
		   return -1;

	   runSave(1); // Redraw image

		return 0;
	} // CMD_EDIT


	// The factor must be above 1; the draw starts with that factor and, unlike runSave, does not
	// rewrite the .dp file.
	if (strCmd.startsWith(CMD_HIGH_RES.toUpperCase())) {
		// Use a dialog to get the new values!
		String strFac = UtilGUI.prompText("High Resolution Magnification", "Enter the factor:", "7.0", _btnDraw);

		double fFac = UtilMisc.getDoubleAlways(strFac);

		if (fFac <= 1.0)
			return -1; // No valid value entered

		startDrawThread(fFac);

		return 0;
	} // CMD_HIGH_RES


	// Zero counts as no input; any other angle is stored and used by the next saveImage.
	if (strCmd.startsWith(CMD_ROTATE.toUpperCase())) {
		// Use a dialog to get the new values!
		String strFac = UtilGUI.prompText("Rotate Angle", "Enter the factor:", "0.0", _btnDraw);

		double fAngleDeg = UtilMisc.getDoubleAlways(strFac);

		if (fAngleDeg == 0.0)
			return -1; // No value entered

		_rotateAngleDeg = fAngleDeg;
		
		runSave(1); // Redraw image

		return 0;
	} // CMD_ROTATE


	// OFF only disables the background; any other remainder, such as ADJUST or ON, prompts for a
	// colour and enables it.
	if (strCmd.startsWith(CMD_BG.toUpperCase())) {
		strCmd = strCmd.substring(CMD_BG.length());

		if (strCmd.equalsIgnoreCase("OFF"))
			_bgUse = false; // Don't use background color
		else
		{
			_bgClr = UtilGUI.promptColor(_btnDraw, DP_TITLE, _bgClr);
			_bgUse = true;
		} // ON

		runSave(1); // Redraw image

		return 0; // OK
	} // CMD_BG


	// FERN and POINTS only change the mode; MANDEL also sets a view 0.04 wide and high; any other
	// name keeps the current mode.
	if (strCmd.startsWith(CMD_SWITCH_TO.toUpperCase())) {
		strCmd = strCmd.substring(CMD_SWITCH_TO.length());

		if (strCmd.equalsIgnoreCase("FERN"))
			_drawMode = DrawMode.FERN;

		if (strCmd.equalsIgnoreCase("POINTS"))
			_drawMode = DrawMode.POINTS;

		if (strCmd.equalsIgnoreCase("MANDEL")) {
			_drawMode = DrawMode.MANDEL;
			_mandelMinX = -0.56;
			_mandelMaxX = -0.52;
			_mandelMinY = 0.58;
			_mandelMaxY = 0.62;
		}

		runSave(1); // Redraw image

		return 0; // OK
	} // CMD_SWITCH_TO


	// Add a new point to the DP file

	if (strCmd.equalsIgnoreCase(CMD_ADD_POINT)) {
		// The prompt starts from this purple, and the point goes at the last mouse position.
		Color color = new Color(180, 56, 200);

		color = UtilGUI.promptColor(_txtProgress, "New Point Color", color);

		this.addPoint(_currX, _currY, color);

		// Redraw the active file on exit!
		runSave(1);

		return 0; // Success
	} // CMD_ADD_POINT

	
	// Add Circle and Add Spiral use the same prompt; addSpiralPoints draws a circle when the
	// entered rounds are at most 1.
	if (strCmd.equalsIgnoreCase(CMD_ADD_CIRCLE)) {
		// Use a dialog to get the new values!
		DrawSpiral sp = DrawSpiral.promptSpiral(_txtProgress, _currX, _currY);

		if (sp == null)
			return -1; // No value entered

		this.addSpiralPoints(sp);

		// Redraw the active file on exit!
		runSave(1);

		return 0; // Success
	} // CMD_ADD_CIRCLE

	
	if (strCmd.equalsIgnoreCase(CMD_ADD_SPIRAL)) {
		// Use a dialog to get the new values!
		DrawSpiral sp = DrawSpiral.promptSpiral(_txtProgress, _currX, _currY);

		if (sp == null)
			return -1; // No value entered

		this.addSpiralPoints(sp);

		// Redraw the active file on exit!
		runSave(1);

		return 0; // Success
	} // CMD_ADD_SPIRAL

	// Text matching no command is kept for reporting and yields -1.
	_strResponse = "Unknown Command: " + strCmd;

	return -1; // Unknown command
} // procCmd

// Create a new image/DP file
public int newDp(JFrame frame) {
	// A cancelled prompt returns -1 and an existing file returns -2, leaving the current file
	// unchanged.
	String strName = UtilGUI.prompText("Digital Painter Image Name", "Enter the new Name:", "New", frame);

	if (strName == null)
		return -1; // Cancel

	strName = (strName + "." + DPMgr.DP_EXT);  // Append dp to file name

	String newFnDp = (DPMgr.DP_HOME + "/" + strName);

	// The new name is placed directly under DP_HOME with the .dp extension added.
	if (UtilFile.isFileExisting(newFnDp)) {
		UtilGUI.showMessage("File exists already: " + newFnDp, DP_TITLE, UtilGUI.MSG_TYPE_ERROR);

		return -2; // File exists
	} // isFileExisting

	// Setup a new DP file
	_drawMode = DrawMode.SPIRO;

	_strFnDp = newFnDp;
	_cfgMgr.SetIniTxt(DP_INI_MAIN, "LastFile", _strFnDp); // Save last used DP image

	if (_drawMode == DrawMode.POINTS) {
		String strNew = UtilGUI.prompText("New Points", "Enter number of new Points:", "6", frame);

		int newPt = UtilMisc.getIntAlways(strNew);

		this.createNewPoints(newPt);
	} // _drawMode == DrawMode.POINTS

	this.saveDp(_strFnDp);

	return 0; // OK
} // newDp

/**
 * Called twice per click: on press with bStart true to record the start, and on release with
 * bStart false to apply the change and redraw.
 */
public int procMouseLeftClick(int nX, int nY, boolean bStart) {
	if (_isRunning) // Don't handle mouse clicks while executing
		return -1;

	// In POINTS mode the nearest point at press time is the one that will move; in MANDEL mode the
	// press corner is stored.
	if (bStart) {
		if (_drawMode == DrawMode.POINTS) {
			_movePt = _currPt; // Start a move!
		} // _drawMode == DrawMode.POINTS

		if (_drawMode == DrawMode.MANDEL) {
			_mandelTrackArea = new Rectangle();
			_mandelTrackArea.setLocation(nX, nY);
		} // _drawMode == DrawMode.MANDEL

		return 0;
	} // bStart

	// A release with no point selected returns 1 without redrawing.
	if (_drawMode == DrawMode.POINTS) {
		if (_movePt == null)
			return 1; // Not moving a point

		_movePt._ptX = nX; // Transfer the new position to the point
		_movePt._ptY = nY; // Transfer the new position to the point
	} // _drawMode == DrawMode.POINTS


	// Builds the new view from the drag rectangle: the larger of the two projected spans sets the
	// height, and the width is that span times MANDEL_ZOOM_X_FAC.
	if (_drawMode == DrawMode.MANDEL) {
		int nCX = nX - _mandelTrackArea.x;
		int nCY = nY - _mandelTrackArea.y;

		_mandelTrackArea.setSize(nCX, nCY);

		// Make sure it has the correct proportions!
		double fMinX = UtilMisc.projectRanges(_mandelTrackArea.x, 0, _cx-1, _mandelMinX, _mandelMaxX);
		double fMinY = UtilMisc.projectRanges(_mandelTrackArea.y, 0, _cy-1, _mandelMinY, _mandelMaxY);

		double fMaxX = UtilMisc.projectRanges(nX, 0, _cx-1, _mandelMinX, _mandelMaxX);
		double fMaxY = UtilMisc.projectRanges(nY, 0, _cy-1, _mandelMinY, _mandelMaxY);

		// Example: if the press projects to (-2, -1) and the release to (-1.25, -0.5), the spans
		// are 0.75 and 0.5, so fDelta is 0.75.
		double fDeltaX = (fMaxX - fMinX);
		
		if (fDeltaX < 0)
			fDeltaX = -fDeltaX; // Just in case it did not draw top.bottom

		double fDeltaY = (fMaxY - fMinY);

		if (fDeltaY < 0)
			fDeltaY = -fDeltaY; // Just in case it did not draw top.bottom

		double fDelta = fDeltaX;
		
		if (fDelta < fDeltaY)
			fDelta = fDeltaY;

		if (fDelta == 0)
			return 1; // A plain click, no rectangle to zoom to

		// Continuing the example, the new view runs from -2 to -0.125 in X and from -1 to -0.25 in
		// Y.
		_mandelMinX = fMinX; // Top left is set to where the marker started
		_mandelMinY = fMinY;

		// The sign of each drag direction decides whether the far edge lies above or below the
		// start corner.
		if (fMaxX > fMinX)
			_mandelMaxX = _mandelMinX + (fDelta * MANDEL_ZOOM_X_FAC);
		else
			_mandelMaxX = _mandelMinX - (fDelta * MANDEL_ZOOM_X_FAC);

		if (fMaxY > fMinY)
			_mandelMaxY = _mandelMinY + (fDelta);
		else
			_mandelMaxY = _mandelMinY - (fDelta);
	} // _drawMode == DrawMode.MANDEL

	// Reached in every mode except a POINTS release with nothing selected and a MANDEL click
	// without a drag.
	runSave(1); // Redraw the image with the new square

	return 0;
} // procMouseLeftClick

// Process the mouse move
public int mouseMove(int nX, int nY) {
	// Returns -1 while drawing or when no points exist, -2 while a previous move is still being
	// handled, and 0 otherwise.
	if (_isRunning) // Don't handle mouse move while executing
		return -1;

	if (_mouseBusy) // Don't handle mouse move while busy
		return -2;

	// The busy flag is cleared on both return paths below, so later moves are not locked out.
	_mouseBusy = true; // Sign of being busy

	_currX = nX;
	_currY = nY;

	// Converts the screen position into Mandelbrot coordinates for the info label and for popup
	// zoom centring.
	if (_drawMode == DrawMode.MANDEL) {
		// Project the X,Y to the corresponding Mandelbrot point
		_currMandelX = UtilMisc.projectRanges(_currX, 0, _cx - 1, _mandelMinX, _mandelMaxX);
		_currMandelY = UtilMisc.projectRanges(_currY, 0, _cy - 1, _mandelMinY, _mandelMaxY);
	} // _drawMode == DrawMode.MANDEL

	// Only the single nearest point is needed, so findPoints is asked for one result.
	if (_drawMode == DrawMode.POINTS) {
		List<DrawPoint > findPoint = new ArrayList<DrawPoint>();

		int maxPt = findPoints(nX, nY, findPoint, 1);

		if (maxPt < 1) {
			_mouseBusy = false; // Release for next MouseMove
			return -1; // No points found
		}

		// _currPt changes only when a different point becomes nearest.
		DrawPoint newPt = findPoint.get(0); // Only the first point is handled

		if (newPt != _currPt) {
			_currPt = newPt; // Keep track where anchor is active for this time
		} // newPt != _currPt
	} // _drawMode == DrawMode.POINTS

	_mouseBusy = false; // Release for next MouseMove

	return 0;
} // mouseMove

// Find closest points to the X,Y point
// Return -1 if failure
// Otherwise, number of points found in sorted order
public int findPoints(int nX, int nY, List<DrawPoint> findPoint, int maxFind) {
	// Returns -1 for an empty list, otherwise the size of findPoint after adding up to maxFind
	// nearest points in ascending distance.
	int maxPt = this.GetNumPoint(); // Get the number of points in the array

	if (maxPt < 1)
		return -1;

	// Sorting a copy keeps _arrPoint in its index order, but the distances below are stored on the
	// shared point objects.
	List<DrawPoint > copyList = _arrPoint.stream().collect(Collectors.toList());

	// Loop to calculate the distances
	for(int idxPt = 0; idxPt < maxPt; idxPt++) {
		DrawPoint pt = copyList.get(idxPt);

		if (pt == null)
			continue;

		// Each point's distance to the query position is stored on it so the comparator can sort
		// by it.
		pt._ptDist = DPCalc.calcDist(pt, nX, nY);
	} // for idxPt

	// Sorts nearest first.
	Collections.sort(copyList, new PointDistComparator()); // Sort the points!

	// Takes up to maxFind entries of the sorted copy.
	for (int idxPt = 0; idxPt < maxFind && idxPt < maxPt; idxPt++) {
		DrawPoint pt = copyList.get(idxPt);

		if (pt == null)
			continue;

		findPoint.add(pt); // Add to return list
	} // for idxPt

	return findPoint.size();
} // findPoints

// This Comparator class allow the user to use specific distances to sort the point list
public class PointDistComparator implements Comparator<DrawPoint> {
	/**
	 * Orders points by their stored _ptDist, smallest first; equal distances compare as 0, so the
	 * values must be computed before sorting.
	 */
	@Override
	public int compare(DrawPoint e1, DrawPoint e2) {
		if (e1._ptDist < e2._ptDist)
			return -1;
		
		if (e1._ptDist > e2._ptDist)
			return 1;
	
		return 0;
	} // compare
} // PointDistComparator

// Save As a new image/DP file
public int saveAsDp(JFrame frame) {
	// Same name prompt and checks as newDp, returning -1 on cancel and -2 when the name is taken.
	String strName = UtilGUI.prompText("Digital Painter Image Name", "Enter the new Name:", "New", frame);

	if (strName == null)
		return -1; // Cancel

	strName = (strName + "." + DPMgr.DP_EXT);  // Append dp to file name

	String newFnDp = (DPMgr.DP_HOME + "/" + strName);

	if (UtilFile.isFileExisting(newFnDp)) {
		UtilGUI.showMessage("File exists already: " + newFnDp, DP_TITLE, UtilGUI.MSG_TYPE_ERROR);

		return -2; // File exists
	} // isFileExisting

	// Setup a new DP file

	if (!UtilFile.isFileEqual(_strFnDp, newFnDp, 4)) {
		// The current file is copied and the manager then works on the new name.
		UtilFile util = new UtilFile();

		util.fileCopy(_strFnDp, newFnDp, true); // Copy the current file to the new one

		_strFnDp = newFnDp; // Save the rest to the new file
	} else
		this.saveDp(newFnDp);

	// The application config remembers _strFnDp as the file to open next time.
	_cfgMgr.SetIniTxt(DP_INI_MAIN, "LastFile", _strFnDp); // Save last used DP image

	return 0; // OK
} // saveAsDp

// Find closest points to the X,Y point
// Return null if failure
// Otherwise, an active pointer to the closest DrawPoint
public DrawPoint findClosest(int idxX, int idxY) {
	// Uses the distances already stored on each point, so they must have been computed beforehand;
	// returns null when no points exist.
	int maxPt = this.GetNumPoint();

	DrawPoint ret = this.GetPoint(0); // Return the closest point

	if (ret == null)
		return null;

	double fDist = ret._ptDist;

	// Starts from the first point and replaces it only when another is strictly closer, so on ties
	// the earliest point wins.
	for (int idxPt = 0; idxPt < maxPt; idxPt++) {
		DrawPoint pt = this.GetPoint(idxPt);

		if (pt == null)
			continue;

		if (fDist > pt._ptDist) { // Use one with smaller distance
			ret = pt; // Found closer point
			fDist = pt._ptDist;
		} // pt._ptDist less
	} // for

	return ret;
} // findClosest

// Color interpolation between two points (arrPoints contains only min and max!)
public Color interpolateTwo(int idxX, int idxY, List<DrawPoint> arrPoint, int i) {
	// Any list that does not hold exactly two points yields black.
	if (arrPoint.size() != 2)
		return Color.BLACK;
	
	DrawPoint pt0 = arrPoint.get(0);
	DrawPoint pt1 = arrPoint.get(1);

	int nDiffX = (idxX - pt0._ptX); // Current diff to point 0
	int nDiffY = (idxY - pt0._ptY);

	double fDistCurr = UtilMisc.CalcDist(nDiffX, nDiffY); // Current distance

	// Inside the core radius around the first point its colour is used unblended.
	if (fDistCurr < _coreSize)
		return pt0._ptColor; // Direct current color
	
	// Need to interpolate!

	nDiffX = (pt1._ptX - pt0._ptX); // Max diff between both points
	nDiffY = (pt1._ptY - pt0._ptY);

	double fDistMax = UtilMisc.CalcDist(nDiffX, nDiffY); // Maximum distance

	// Example: if CalcDist gives 25 to the first point and 100 between the two points, the colour
	// is 25 percent of the way to the second point; results are clamped to 0..100.
	double fPercent = 100.0 * (fDistCurr / fDistMax);
	 	
	if (fPercent < 0)
		fPercent = 0;

	if (fPercent > 100)
		fPercent = 100;

	// Interpolate based on distance
	return UtilMisc.RGBInterpolate(pt0._ptColor, pt1._ptColor, fPercent );	
} // interpolateTwo

} // DPMgr
