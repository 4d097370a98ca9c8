/*
 * Swing component that shows the manager's current image over a background fill and can draw a
 * temporary X-shaped marker around a point. The marker is drawn straight onto the component's
 * Graphics and is not part of the image, so the next normal repaint clears it. drawCross clears
 * the previous marker itself by calling paintComponent before drawing.
 */
package dp;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public class DPArea extends JComponent
{
    //=========================================================================
    public DPArea (DPMgr mgr)
    {
        _mgr = mgr;
        setBackground (_mgr.getBG());
        setOpaque (true);
    }

    //=========================================================================
    @Override
    protected void paintComponent (Graphics g)
    {
        if (_mgr != null) {
            g.setColor (getBackground());
            g.fillRect (0, 0, getWidth(), getHeight());
            // The image is drawn unscaled at the top-left corner, so any part of the component
            // beyond the image keeps the fill color.
            g.drawImage (_mgr.getImage(), 0, 0, null);
        }
        else {
            g.setColor (getBackground());
            g.fillRect (0, 0, getWidth(), getHeight());
        }
    }

    //-------------------------------------------------------------------------
    // Draw a cross pattern around points.

    public void drawCross (DrawPoint pt, int nDist)
    {
        // Avoid repeated operations on same location
        if (_crossPt == pt) { return; }
        // The point is remembered by reference, so the check above skips a redraw only when the
        // same DrawPoint object is passed again.
        _crossPt = pt;

        // Erase old pattern by repainting the component
        Graphics gr = getGraphics();
        // Repainting first wipes the previous cross before the new one is drawn.
        paintComponent (gr);

        // Draw test pattern - use inverse color to assist visibility of "point"
        Graphics2D g2 = (Graphics2D) gr;
        g2.setStroke (new BasicStroke (2.0f));
        gr.setColor (pt.InvertColor());
        // Each diagonal reaches nDist pixels along both axes from the point: for (100, 50) with
        // nDist 5 the lines run (95,45)-(105,55) and (95,55)-(105,45).
        gr.drawLine (pt._ptX - nDist, pt._ptY - nDist, pt._ptX + nDist, pt._ptY + nDist);
        gr.drawLine (pt._ptX - nDist, pt._ptY + nDist, pt._ptX + nDist, pt._ptY - nDist);
        gr.dispose();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Define instance variables...

    private DPMgr _mgr;
    private DrawPoint _crossPt;
}
