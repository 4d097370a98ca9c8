/*
 * Stateless Swing helpers. They show message, yes/no, text and colour dialogs through JOptionPane
 * and JColorChooser, and pick files or directories with JFileChooser. They also save and restore a
 * JFrame's bounds as "x,y,width,height" text, and write a rotated copy of an image file as PNG.
 * The dialogs are modal and block the caller until closed. The pickers return null when the user
 * does not approve, and so do the text and colour prompts on cancel.
 */
package pelvino;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class UtilGUI {
	/**
	 * msgType codes accepted by showMessage.
	 */
	public final static int MSG_TYPE_ERROR = 1;
	public final static int MSG_TYPE_INFO = 2;
	public final static int MSG_TYPE_YESNO = 3;
		
	/**
	 * Match the index of the chosen button in the Yes/No options array, so Yes is 0 and No is 1.
	 */
	public final static int MSG_RESPONSE_YES = 0;
	public final static int MSG_RESPONSE_NO = 1;
	
	
	public static int showMessage(String strMsg, String strTitle, int msgType) {
		int ret = 0;
		
		switch (msgType) {
			case MSG_TYPE_ERROR :
				JOptionPane.showMessageDialog(null,
					   strMsg, strTitle, 
					   JOptionPane.ERROR_MESSAGE);
				break;
				
			case MSG_TYPE_INFO :
				JOptionPane.showMessageDialog(null,
					    strMsg, strTitle, 
					    JOptionPane.INFORMATION_MESSAGE);
				break;
				
			case MSG_TYPE_YESNO :
				Object[] options = { "Yes", "No" };
				// No is the initially selected button; the result is 0 for Yes, 1 for No and
				// JOptionPane.CLOSED_OPTION (-1) if the dialog is closed.
				ret = JOptionPane.showOptionDialog(null, 
						strMsg, strTitle, 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.QUESTION_MESSAGE,
						null,
						options,
						options[1]);
				break;
				
			default : 
				// An unknown type shows nothing and returns -1; error and info dialogs return 0.
				ret = -1;
				break;
					
		}
		
		return ret;
	}


	public static String selectFile(Component parent, String strFnCurrent, String strExt, String strDesc) {
		//Create a file chooser
		JFileChooser fileChooser = new JFileChooser();
		// Opens in the current file's directory with that file preselected.
		if (strFnCurrent != null) {
			String strDir = UtilFile.getDirectoryFromFile(strFnCurrent);
			
			fileChooser.setCurrentDirectory(new File(strDir));
			fileChooser.setSelectedFile(new File(strFnCurrent));
		}
		
		//filter the files
		if (strExt != null) {
			FileNameExtensionFilter filter = new FileNameExtensionFilter(strExt + " File (*." + strExt + ")", strExt);
			if (strDesc != null) {
				// A description replaces the generic label, e.g. extension "csv" with description
				// "Data" shows "Data (*.csv)".
				filter = new FileNameExtensionFilter(strDesc + " (*." + strExt + ")", strExt);
			}
			fileChooser.setFileFilter(filter);
			// With an extension only matching files are offered; without one, all files are
			// listed.
			fileChooser.setAcceptAllFileFilterUsed(false);
		} else {
			fileChooser.setAcceptAllFileFilterUsed(true);
			
		}

		//open the dialog
		int retFile = fileChooser.showOpenDialog(parent);
		if (retFile != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		String strFn = fileChooser.getSelectedFile().getPath();
		// The chosen path is passed through UtilFile.convFileSeparator with the platform separator
		// before it is returned.
		strFn = UtilFile.convFileSeparator(strFn, File.separatorChar);
		return strFn;
	}

	
	public static String selectDir(Component parent, String strDir) {
		//Create a file chooser
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		
		if (strDir != null) {
			fileChooser.setCurrentDirectory(new File(strDir));
			fileChooser.setSelectedFile(new File(strDir));
		}

		//open the dialog
		int retFile = fileChooser.showOpenDialog(parent);
		if (retFile != JFileChooser.APPROVE_OPTION) {
			return null;
		}

		String strFn = fileChooser.getSelectedFile().getPath();
		strFn = UtilFile.convFileSeparator(strFn, File.separatorChar);
		return strFn;
	}
	
	
	public static String prompText(String strPrompt, String strTitle, String strDflt, Component component) {
		//default icon, custom title
		ImageIcon icon = null;

		// Null selection values give a free text field prefilled with strDflt; cancel returns
		// null.
		String strRet = (String)JOptionPane.showInputDialog(
									component,
									strPrompt,
									strTitle,
									JOptionPane.PLAIN_MESSAGE,
									icon,
									null,
									strDflt);
		
		return strRet;
	}


	public static Color promptColor(Component component, String strTitle, Color color) {
		Color colorNew = JColorChooser.showDialog(component, strTitle, color);
		return colorNew;
	}
	
	public static void setBounds(JFrame frame, String strWindow) {
		// set bounds of frame given a text window string
		List<String> arrCSV = new ArrayList<String>();
		// The window text is parsed as CSV fields in the order x, y, width, height, e.g.
		// "100,50,800,600".
		int maxCol = UtilString.LoadCSVFields(strWindow, arrCSV);
		
		// must have at least: x, y, size x, size y
		if (maxCol < 4) {
			// With fewer than four fields the frame is left as it is.
			return;
		}

    	int nX = UtilMisc.getIntAlways(arrCSV.get(0));
    	int nY = UtilMisc.getIntAlways(arrCSV.get(1));
    	int nCX = UtilMisc.getIntAlways(arrCSV.get(2));
    	int nCY = UtilMisc.getIntAlways(arrCSV.get(3));
    	frame.setBounds(nX, nY, nCX, nCY);
	}
	
	
	/** get txt for window
	 * @param frame
	 * @return
	 */
	public static String getBoundsText(JFrame frame) {
		Rectangle rect = frame.getBounds();
		// Negative coordinates are clamped to 0 in the text, e.g. bounds -8,-8,1936,1056 become
		// "0,0,1936,1056"; getBounds returns a copy, so the frame itself is not moved.
		if (rect.x < 0) {
			rect.x = 0;
		}
		if (rect.y < 0) {
			rect.y = 0;
		}
		String strWindow = "" + rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
		
		return strWindow;
	}
	
	
	public static int imageRotate(String strFn, double fAngleDeg) {
		try {
	        //read the image into a BufferedImage
	        BufferedImage oldImage = ImageIO.read(new File(strFn));
	        
	        //center of the original image
	        double locationX = oldImage.getWidth() / 2;
	        double locationY = oldImage.getHeight() / 2;

	        //instantiate a new affine transformation so we can transform our original image
	        AffineTransform at = new AffineTransform();
	        //rotate the transform by the given angle around the center of the image
	        at.rotate(Math.toRadians(fAngleDeg), locationX, locationY);

	        //create a new AffineTransformOp with the transform and the bilinear interpolation type
	        AffineTransformOp op = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
	        // shift the rotated picture to the origin so that no part of it is cut off
	        Rectangle2D rcBounds = op.getBounds2D(oldImage);
	        at.preConcatenate(AffineTransform.getTranslateInstance(-rcBounds.getX(), -rcBounds.getY()));
	        op = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);

	        //apply the rotation to the original image
	        oldImage = op.filter(oldImage, null);

	        //write the rotated image to disk
	        // Output file name is built by UtilFile.addToFilename with "Rot", and the image is
	        // always written as PNG whatever the input type.
	        String strFnOut = UtilFile.addToFilename(strFn, "Rot");
	        File f = new File(strFnOut);
	        ImageIO.write(oldImage, "PNG", f);
	        
	        // Returns the written file's size cast to int; any exception prints its message to
	        // stderr and returns -1.
	        return (int)UtilFile.getFileSize(strFnOut);
		} catch(Exception ex) {
			System.err.println(ex.getMessage());
			return -1;
		}
	}
}
