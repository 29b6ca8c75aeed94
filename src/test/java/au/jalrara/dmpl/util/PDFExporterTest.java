/*
 * Writes PDFs with PDFExporter and reads back the raw page content with PdfReader. It checks the
 * drawing operators: a component added as a layer is drawn inside a BDC ... EMC marked-content
 * block at the page origin, and an image added outside a layer is scaled into the box it is given.
 */
package au.jalrara.dmpl.util;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

public class PDFExporterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void aComponentIsDrawnAtThePageOriginInsideItsLayer() throws Exception {
    File file = new File(tmp.getRoot(), "panel.pdf");
    // A 200 x 100 page, with all four remaining arguments zero.
    PDFExporter pdf = new PDFExporter(file.getPath(), new Rectangle(200, 100), 0, 0, 0, 0);
    JPanel panel = new JPanel();
    panel.setSize(200, 100);
    panel.setBackground(Color.red);
    pdf.addLayer(panel, "panel");
    pdf.close();

    PdfReader reader = new PdfReader(file.getPath());
    String page = new String(reader.getPageContent(1), "ISO-8859-1");
    reader.close();
    // The identity matrix places form XObject Xf1 at 0,0, and its drawing must come after the
    // first BDC and before the last EMC.
    int begin = page.indexOf("BDC"), draw = page.indexOf("q 1 0 0 1 0 0 cm /Xf1 Do Q"), end = page.lastIndexOf("EMC");
    assertTrue(page, begin >= 0 && begin < draw && draw < end);
  }

  @Test
  public void anImageOutsideALayerIsScaledIntoItsBox() throws Exception {
    File file = new File(tmp.getRoot(), "image.pdf");
    PDFExporter pdf = new PDFExporter(file.getPath(), new Rectangle(200, 100), 0, 0, 0, 0);
    pdf.setAsLayer(false);
    pdf.addToPage(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "image", 10, 20, 50, 25);
    pdf.close();

    PdfReader reader = new PdfReader(file.getPath());
    String page = new String(reader.getPageContent(1), "ISO-8859-1");
    reader.close();
    // The matrix scales the unit image square to 50 x 25 and moves it to 10, 20, matching the box
    // passed to addToPage for the 100 x 50 image.
    assertTrue(page, page.contains("50 0 0 25 10 20 cm"));
  }
}
