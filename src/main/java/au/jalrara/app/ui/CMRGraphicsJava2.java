/*
 * Draws lines, shapes, text and patterned fills on AWT graphics. When the Graphics object is a
 * Graphics2D it builds float geometry shapes; otherwise it passes the same arguments unchanged to
 * the superclass method of the same name. It also prints a component, or shows a modal preview of
 * it. Both printing paths use the component itself as the Printable when it implements that
 * interface, and otherwise wrap it in PrintablePage, which scales it to fit the page. The
 * Printable goes into a one-page Book with the default page format. PrintPreview draws that Book
 * through PreviewContainer and can change the page setup and print it.
 */
package au.jalrara.app.ui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterGraphics;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Drawing routines using Java 2D where available, falling back to the
 * Java 1 implementation otherwise.
 */
public class CMRGraphicsJava2 extends CMRGraphicsJava1 {

    /**
     * Set the rendering.
     */
    public final void setRenderingHints(Graphics g, String unused) {
        // The second argument is used only by the superclass fallback. With these hints, shape
        // edges are drawn without antialiasing, but text is antialiased and laid out with
        // fractional metrics. Images are scaled by nearest-neighbour sampling with no dithering,
        // so pixel colours stay exact.
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING , RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING , RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        }
        else {
            super.setRenderingHints(g, unused);
        }
    }

    /**
     * Set the stroke for drawing lines.
     *
     * @see java.awt.Graphics2D#setStroke
     */
    public final void setStroke(Graphics g, float lw, float dash[]) {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // Butt caps and bevel joins keep line ends square and corners flat. The miter limit of
            // 10 has no effect with bevel joins. A null dash array gives a solid line, and the
            // dash phase of 0 starts the pattern at the first dash. BasicStroke rejects a negative
            // width.
            g2d.setStroke(new BasicStroke(lw, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0F, dash, 0f));
        }
        else {
            super.setStroke(g, lw, dash);
        }
    }


    /**
     * Set a paint style, either a solid colour or a texture.
     */
    public void setPaintTexture(Graphics g, int type, Color colour) {

        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // Each patterned case builds a new 72 by 72 tile on every call, drawn in the requested
            // colour. Any type not listed falls through to a plain colour fill.
            switch (type) {
            case Draw.PT_LEFT_SLANTED_LINE:  g2d.setPaint(getLeftSlantedLineTexture(colour)); break;
            case Draw.PT_RIGHT_SLANTED_LINE:  g2d.setPaint(getRightSlantedLineTexture(colour)); break;
            case Draw.PT_HORIZ_LINE:  g2d.setPaint(getHorizontalLineTexture(colour)); break;
            case Draw.PT_VERT_LINE:  g2d.setPaint(getVerticalLineTexture(colour)); break;
            case Draw.PT_DOTTED:  g2d.setPaint(getDottedTexture(colour)); break;
            default:  g2d.setPaint(colour); break;
            }
        }
        else {
            super.setPaintTexture(g, type, colour);
        }
    }

    /**
     * Create a colour from an ARGB value.
     */
    public final Color createColour(int argb) {
        /* 
         * Derive whether partial or full opaque from the alpha bits.
         */
        boolean alpha = (argb>>24) != 0 && (argb>>24) != 255;
        return new Color(argb, alpha);
    }

    /**
     * Draw a line of the pen colour. The value coordinates are start and end
     * respectively.
     */
    public final void drawLine(Graphics g, float xa1, float ya1, float xa2, float ya2) {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // The line is drawn with the current stroke and paint, at float precision, so
            // fractional coordinates are not rounded to whole pixels first.
            g2d.draw(new Line2D.Float(xa1, ya1, xa2, ya2));
        }
        else {
            super.drawLine(g, xa1, ya1, xa2, ya2);
        }
    }

    /**
     * Outline or fill a rectangle using the supplied rectangle data.
     */
    public final void drawRect(Graphics g, float x, float y, float w, float h, boolean fill)
    {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // Width and height run right and down from (x, y); the fill flag alone decides between
            // fill and outline.
            Shape rect = new Rectangle2D.Float(x, y, w, h);
            if (fill)
                g2d.fill(rect);
            else
                g2d.draw(rect);
        }
        else {
            super.drawRect(g, x, y, w, h, fill);
        }
    }

    /**
     * Erase a rectangle using the background colour.
     */
    public final void clearRect(Graphics g, float x, float y, float w, float h)
    {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // The background colour is used as a fill colour because the rectangle may be
            // fractional. The foreground colour is saved first and put back afterwards, so later
            // drawing keeps the caller's colour.
            Shape rect = new Rectangle2D.Float(x, y, w, h);
            Color fg = g.getColor();
            g.setColor(g2d.getBackground());
            g2d.fill(rect);
            g.setColor(fg);
        }
        else {
            super.clearRect(g, x, y, w, h);
        }
    }

    /**
     * Outline or fill a rounded rectangle using the supplied rectangle data.
     */
    public final void drawRoundRect(Graphics g, float x, float y, float w, float h, float rx, float ry, boolean fill)
    {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // rx and ry are the full width and height of the corner arcs, as RoundRectangle2D
            // defines them, not radii.
            Shape rect = new RoundRectangle2D.Float(x, y, w, h, rx, ry);
            if (fill)
                g2d.fill(rect);
            else
                g2d.draw(rect);
        }
        else {
            super.drawRoundRect(g, x, y, w, h, rx, ry, fill);
        }
    }

    /**
     *  Outline or fill an ellipse using the supplied ellipse data.
     */
    public final void drawOval(Graphics g, float x, float y, float w, float h, boolean fill) {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // The ellipse is inscribed in the bounding box at (x, y) with size w by h.
            Shape oval = new Ellipse2D.Float(x, y, w, h);
            if (fill)
                g2d.fill(oval);
            else
                g2d.draw(oval);
        }
        else {
            super.drawOval(g, x, y, w, h, fill);
        }
    }

    /**
     * Outline or fill an arc using the supplied arc data.
     */
    public final void drawArc(Graphics g, float x, float y, float w, float h, float s, float l, boolean fill)
    {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // s and l are the start angle and angular extent in degrees. A filled arc closes as a
            // pie wedge through the centre, while an outline stays an open curve with no chord or
            // radii.
            if (fill)
                g2d.fill(new Arc2D.Float(x, y, w, h, s, l, Arc2D.PIE));
            else
                g2d.draw(new Arc2D.Float(x, y, w, h, s, l, Arc2D.OPEN));
        }
        else {
            super.drawArc(g, x, y, w, h, s, l, fill);
        }
    }

    /**
     * Draw a sequence of connected lines using the supplied data.
     */
    public final void drawPolyline(Graphics g, float xPoints[], float yPoints[], int nPoints)
    {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            // Fewer than two points cannot form a segment, so nothing is drawn. Only the first
            // nPoints entries of each array are read, and both arrays must hold at least that
            // many.
            if (nPoints < 2)
                return;

            GeneralPath gp = new GeneralPath();
            gp.moveTo(xPoints[0], yPoints[0]);
            for (int i=1; i<nPoints; i++) {
                gp.lineTo(xPoints[i], yPoints[i]);
            }
            g2d.draw(gp);
        }
        else {
            super.drawPolyline(g, xPoints, yPoints, nPoints);
        }
    }

    /**
     * Outline or fill a polygon using the supplied path data.
     */
    public final void drawPolygon(Graphics g, float xPoints[], float yPoints[], int nPoints, boolean fill)
    {
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            GeneralPath gp = new GeneralPath();

            // With no points nothing is drawn. A single point becomes a zero-length path from that
            // point to itself. With two or more points, closePath adds the final edge back to the
            // first point.
            if (nPoints < 1)
                return;
            else if (nPoints < 2) {
                gp.moveTo(xPoints[0], yPoints[0]);
                gp.lineTo(xPoints[0], yPoints[0]);
            }
            else {
                gp.moveTo(xPoints[0], yPoints[0]);
                for (int i=1; i<nPoints; i++)
                    gp.lineTo(xPoints[i], yPoints[i]);
                gp.closePath();
            }
            if (fill)
                g2d.fill(gp);
            else
                g2d.draw(gp);
        }
        else {
            super.drawPolygon(g, xPoints, yPoints, nPoints, fill);
        }
    }

    /**
     * Strings can be rotated only when Java 2D is available.
     */
    public final boolean allowStringRotation( Graphics g) {
        // True exactly when drawString will take its rotating Java 2D path rather than the
        // superclass fallback.
        return (g instanceof Graphics2D);
    }

    /**
     * Draws the text rotated by the given angle about the point (x, y). The
     * justification factors shift the text by a fraction of its width and
     * height relative to that point.
     */
    public final void drawString(Graphics g, String text, float x, float y, float justifyX, float justifyY, float angle)
    {
        // Empty or null text returns before any measuring, in either path.
        if (text == null || text.length() == 0)
            return;

        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;

            /* Measure the text */
            Font f = g2d.getFont();
            FontMetrics fm = g2d.getFontMetrics(f);
            // The render context uses the identity transform with antialiasing and fractional
            // metrics on, so the height is measured in unrotated text units.
            LineMetrics lm = f.getLineMetrics(text, new FontRenderContext(new AffineTransform(), true, true));

            /* Calculate amount off-centre for required justification */
            float dx = -fm.stringWidth(text) * justifyX;
            float dy = lm.getHeight() * justifyY;

            AffineTransform oat = g2d.getTransform();
            // The order matters. The justification translate comes after the rotate, so the offset
            // runs along the rotated text direction rather than along the screen axes. The angle
            // is in radians.
            g2d.translate(x, y);                /* position text */
            g2d.rotate(angle);                  /* rotate about the given point */
            g2d.translate(dx, dy);              /* apply justification */
            g2d.drawString(text, 0.0f, 0.0f );  /* draw text at correct location */
            // Restoring the saved transform undoes all three steps, so the caller's later drawing
            // is unaffected.
            g2d.setTransform(oat);
        }
        else {
            super.drawString(g, text, x, y, justifyX, justifyY, angle);
        }
    }

    /**
     * Create a tiled texture with a mask incorporating angled lines.
     * @param  c  the line colour even if transparent
     * @return a new paint
     */
    private static final TexturePaint getLeftSlantedLineTexture(Color c) {
        final int width  = 72;
        final int height = 72;
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
        Graphics2D tG2 = bi.createGraphics();
        // Clearing to fully transparent leaves every pixel that is not part of the pattern
        // see-through, so whatever lies underneath shows between the lines.
        tG2.setBackground(new Color(255, 255, 255, 0));
        tG2.clearRect(0, 0, width, height);
        tG2.setColor(c);

        /* Draw the slanted lines */
        for (int i = -width; i < (2 * width); i += 6) {
            tG2.drawLine(i, 0, i + width, height);
        }

        Rectangle r = new Rectangle(0, 0, width, height);
        // The anchor rectangle matches the image size, so the tile repeats at 72-pixel steps from
        // the user-space origin.
        return new TexturePaint(bi, r);
    }

    /**
     * Same tile as the left-slanted version, but each line runs down and to the left, so the
     * diagonals slope the opposite way.
     */
    private static final TexturePaint getRightSlantedLineTexture(Color c) {
        final int width  = 72;
        final int height = 72;
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
        Graphics2D tG2 = bi.createGraphics();
        tG2.setBackground(new Color(255, 255, 255, 0));
        tG2.clearRect(0, 0, width, height);
        tG2.setColor(c);

        /* Draw the slanted lines */
        for (int i = -width; i < (2 * width); i += 6) {
            tG2.drawLine(i, 0, i - width, height);
        }

        Rectangle r = new Rectangle(0, 0, width, height);
        return new TexturePaint(bi, r);
    }

    private static final TexturePaint getHorizontalLineTexture(Color c) {
        final int width  = 72;
        final int height = 72;
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
        Graphics2D tG2 = bi.createGraphics();
        tG2.setBackground(new Color(255, 255, 255, 0));
        tG2.clearRect(0, 0, width, height);
        tG2.setColor(c);

        /* Draw the horizontal lines */
        for (int i = 3; i < height; i += 6) {
            tG2.drawLine(0, i, width, i);
        }

        Rectangle r = new Rectangle(0, 0, width, height);
        return new TexturePaint(bi, r);
    }

    /**
     * Vertical counterpart of the horizontal tile: 12 columns at x = 3, 9, …, 69.
     */
    private static final TexturePaint getVerticalLineTexture(Color c) {
        final int width  = 72;
        final int height = 72;
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
        Graphics2D tG2 = bi.createGraphics();
        tG2.setBackground(new Color(255, 255, 255, 0));
        tG2.clearRect(0, 0, width, height);
        tG2.setColor(c);

        /* Draw the vertical lines */
        for (int i = 3; i < width; i += 6) {
            tG2.drawLine(i, 0, i, height);
        }

        Rectangle r = new Rectangle(0, 0, width, height);
        return new TexturePaint(bi, r);
    }

    /**
     * The dot grid is 12 by 12, giving 144 filled 2 by 2 circles per tile, one every 6 pixels in
     * each direction.
     */
    private static final TexturePaint getDottedTexture(Color c) {
        final int width  = 72;
        final int height = 72;
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
        Graphics2D tG2 = bi.createGraphics();
        tG2.setBackground(new Color(255, 255, 255, 0));
        tG2.clearRect(0, 0, width, height);
        tG2.setColor(c);

        /* Draw the dots */
        for (int j = 3; j < height; j += 6) {
            for (int i = 3; i < width; i += 6) {
                tG2.fillArc(i, j, 2, 2, 0, 360);
            }
        }

        Rectangle r = new Rectangle(0, 0, width, height);
        return new TexturePaint(bi, r);
    }

    /**
     * Send component to printer output.
     * @param  title  the job name
     * @param  c      the component to print
     */
    public final void printComponent(String title, Component c) {
        // Returns at once, without any dialog, when Print.allowPrinting() is false.
        if (!Print.allowPrinting())
            return;

        /* Create a printer job for title */
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setJobName(title);

        /* Get the Printable for the component */
        Printable pr = (c instanceof Printable) ? (Printable) c : new PrintablePage(c);

        // If the user cancels the print dialog, nothing is printed. The single page uses the job's
        // default page format.
        if (printJob.printDialog()) {
            PageFormat pf = printJob.defaultPage();
            Book book = new Book();
            book.append(pr, pf, 1);
            printJob.setPageable(book);

            try {
                printJob.print();
            }
            catch (Exception ex) {
                // Any exception raised while printing is shown to the user through GUIUtilities
                // rather than thrown to the caller.
                GUIUtilities.displayException(ex);
            }
        }
    }

    /**
     * Print preview is allowed whenever printing is.
     */
    public final boolean allowPrintPreview() {
        // Tied to the same check as printComponent, so preview is never offered where printing is
        // refused.
        return Print.allowPrinting();
    }

    /**
     * Preview printing.
     * @param  title  the job name
     * @param  c      the component to print
     */
    public final void printPreview(String title, Component c) {
        if (!allowPrintPreview())
            return;

        /* Get the Printable for the component */
        Printable pr = (c instanceof Printable) ? (Printable) c : new PrintablePage(c);

        // The printer job here only supplies the default page format and is handed to the dialog
        // for later printing; nothing is printed at this point.
        PrinterJob prnJob = PrinterJob.getPrinterJob();
        PageFormat pageFormat = prnJob.defaultPage();

        Book book = new Book();
        book.append(pr, pageFormat, 1);

        /* Display print preview dialog */
        new PrintPreview(title, prnJob, book);
    }


    /**
     * A class that makes any component printable.
     */
    protected class PrintablePage implements Printable
    {
        /**
         * The component is drawn as it is at print time. No copy is taken, so its current size and
         * state are what get printed.
         */
        Component component;

        public PrintablePage(Component c) {
            component = c;
        }

        public int print(Graphics gg, PageFormat pageFormat, int pageIndex) throws PrinterException
        {
            /* Set the default line stroke */
            Draw.setStroke(gg, 0.5f, null);

            /* Get the size for the component */
            Dimension os = component.getSize();
            // Double buffering is switched off for a printer and switched back on afterwards,
            // whatever its earlier state was; the background is likewise restored after printing.
            // The preview paints the page on screen, where switching it off swaps the
            // RepaintManager's paint manager in the middle of the paint and loses that paint.
            boolean printer = gg instanceof PrinterGraphics;
            if (printer)
                disableDoubleBuffering(component);

            /* Set background to white otherwise can print transparent bg */
            Color oc = component.getBackground();
            component.setBackground(Color.white);

            // The component is scaled uniformly by the smaller of the two ratios, keeping its
            // aspect ratio. Example: an 800 by 600 component on a 468 by 648 imageable area gives
            // ratios 0.585 and 1.08, so it is scaled by 0.585 and fills the page width.
            double wScale = pageFormat.getImageableWidth()  / os.width; 
            double hScale = pageFormat.getImageableHeight() / os.height;
            double scale = Math.min(wScale, hScale);

            /* Set the origin to the top left corner of page */
            ((Graphics2D) gg).translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            /* Scale down the graphics to fit a page */
            ((Graphics2D) gg).scale(scale, scale);

            component.print(gg);
            component.setBackground(oc);
            if (printer)
                enableDoubleBuffering(component);
            // Always reports a page, whatever the index. The one-page Book never asks for any
            // index but 0.
            return Printable.PAGE_EXISTS;
        }

        public void disableDoubleBuffering(Component c) {
            RepaintManager currentManager = RepaintManager.currentManager(c);
            // The setting belongs to the RepaintManager returned for the component, not to the
            // component alone.
            currentManager.setDoubleBufferingEnabled(false);
        }

        public void enableDoubleBuffering(Component c) {
            RepaintManager currentManager = RepaintManager.currentManager(c);
            currentManager.setDoubleBufferingEnabled(true);
        }
    }

    /**
     * Class which creates a print preview dialog.
     */
    protected class PrintPreview extends JDialog
    {
        protected Book book;
        protected PrinterJob prnJob;
        protected JScrollPane  scrollPane;

        public PrintPreview(String title, PrinterJob prnJob, Book target) {
            // The dialog is owned by a new hidden frame and is modal. The constructor blocks at
            // setVisible until the dialog is closed, and then disposes that frame.
            super(new JFrame(), "Print preview", true);
            setSize(800, 600);
            getContentPane().setLayout(new BorderLayout());

            this.book = target;
            this.prnJob = prnJob;

            JToolBar tb = new JToolBar();
            JButton bt = new JButton(GUIUtilities.getImageIcon("print.gif", "print"));
            bt.setToolTipText("Print");
            ActionListener lst = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // A cancelled print dialog leaves the preview open. After a successful
                        // print, the preview is disposed.
                        if (prnJob.printDialog()) {
                            PrintPreview.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            prnJob.setPageable(PrintPreview.this.book);
                            prnJob.print();
                            PrintPreview.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            PrintPreview.this.dispose();
                        }
                    }
                    catch (PrinterException ex) {
                        GUIUtilities.displayException(ex);
                    }
                }
            };
            bt.addActionListener(lst);
            bt.setAlignmentY(0.5f);
            tb.add(bt);

            bt = new JButton(GUIUtilities.getImageIcon("page_setup.gif", "page_setup"));
            bt.setToolTipText("Page setup");
            lst = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // pageDialog returns the format it was given if the user cancels. The
                    // imageable area is set either way.
                    PageFormat pageFormat = prnJob.pageDialog(PrintPreview.this.book.getPageFormat(0));
                    Paper p = pageFormat.getPaper();
                    // PageFormat units are 1/72 inch, so 36 gives a half-inch margin. Example: 612
                    // by 792 paper gets an imageable area of 540 by 720 at (36, 36).
                    double border = 36;
                    p.setImageableArea(border, border, p.getWidth() - 2 * border, p.getHeight() - 2 * border);
                    pageFormat.setPaper(p);

                    // Every page in the book receives the new format but keeps its existing
                    // Printable.
                    for (int i = 0; i < PrintPreview.this.book.getNumberOfPages(); i++) {
                        PrintPreview.this.book.setPage(i, PrintPreview.this.book.getPrintable(i), pageFormat);
                    }
                    GUIUtilities.markCompletelyDirty(scrollPane);

                    // The view is swapped after the current event finishes, and a new container is
                    // built so it starts again at page 0 with the new format.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            scrollPane.setViewportView(new PreviewContainer(PrintPreview.this.book));
                            scrollPane.repaint();
                        }
                    });
                }
            };
            bt.addActionListener(lst);
            bt.setAlignmentY(0.5f);
            tb.add(bt);

            getContentPane().add(tb, BorderLayout.NORTH);
            bt = new JButton("Close");
            lst = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PrintPreview.this.dispose();
                }
            };
            bt.addActionListener(lst);
            bt.setAlignmentY(0.5f);
            bt.setMargin(new Insets(2, 6, 2, 6));
            tb.add(bt);

            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

            // The scroll pane must be assigned before setVisible below, which does not return
            // while the modal dialog is open. The page-setup listener reads it during that time.
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(new PreviewContainer(book));
            getContentPane().add(scrollPane, BorderLayout.CENTER);

            setVisible(true);
            // Runs only after the modal dialog has closed, and releases the hidden owner frame
            // created for it.
            getOwner().dispose();
        }

        class PreviewContainer extends JPanel
        {
            private Book book;
            private int currentPage;

            public PreviewContainer(Book b) {
                book = b;
                currentPage = 0;
            }

            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                // currentPage starts at 0 and only flipPage changes it.
                PageFormat pageFormat = book.getPageFormat(currentPage);

                double px = pageFormat.getWidth();
                double py = pageFormat.getHeight();

                // One pixel is kept back in each direction so the page outline's right and bottom
                // edges stay inside the panel.
                double sx = getWidth()  - 1;
                double sy = getHeight() - 1;
                double scale, xoff, yoff;
                // The page is fitted by height when it is relatively taller than the panel and
                // centred across, otherwise fitted by width and centred down. Example: a 612 by
                // 792 page in an 800 by 600 area scales by about 0.758, is about 464 wide, and
                // starts about 168 from the left.
                if (px / py < sx / sy) {
                    scale = sy / py; 
                    xoff = 0.5 * (sx - scale * px);
                    yoff = 0;
                }
                else {
                    scale = sx / px; 
                    xoff = 0;
                    yoff = 0.5 * (sy - scale * py);
                }

                g2.translate((float)xoff, (float)yoff);
                g2.scale((float)scale, (float)scale);

                Rectangle2D page = new Rectangle2D.Double(0, 0, px, py);

                // The page is painted white and outlined in black before the Printable draws in
                // page coordinates on top of it.
                g2.setPaint(Color.white);
                g2.fill(page);

                g2.setPaint(Color.black);
                g2.draw(page);

                Printable printable = book.getPrintable(currentPage);
                try {
                    // Here the Graphics is the screen's, not a PrinterGraphics, so PrintablePage
                    // leaves double buffering alone.
                    printable.print(g2, pageFormat, currentPage);
                }
                catch (PrinterException exception) {
                    /* Cross out the page */
                    g2.draw(new Line2D.Double(0, 0, px, py));
                    g2.draw(new Line2D.Double(0, py, px, 0));
                }
            }

            /**
             * A move that would leave the range 0 to page count minus 1 is ignored, with no
             * repaint.
             */
            public void flipPage(int by) {
                int newPage = currentPage + by;
                if (0 <= newPage && newPage < book.getNumberOfPages()) {
                    currentPage = newPage;
                    repaint();
                }
            }
        }
    }
}
