/*
 * Runs the map example in a separate JVM through JavaProcess, with the temporary folder as its
 * working directory. Its inputs are a small ocean NetCDF file and a coastline file that PlotFiles
 * writes into that folder. Each test then checks the exit code, the printed output and the files
 * the example leaves behind. The first test reads the PNG back and compares its size with the
 * single PDF page. The second asks for a variable the file lacks and expects exit code 2, the
 * usage text and no PNG.
 */
package au.jalrara.dmpl.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.jalrara.JavaProcess;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

/**
 * The README example, run as a user runs it.
 */
public class MapPlotExampleTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesTheMapAsPngAndAsAPdfPageOfTheSameSize() throws Exception {
    File nc = PlotFiles.ocean(tmp.newFile("ocean.nc")), coast = PlotFiles.coast(tmp.newFile("coast.txt"));
    File png = new File(tmp.getRoot(), "map.png"), pdf = new File(tmp.getRoot(), "map.pdf");
    // The arguments are, in order: data file, coastline file, variable name, PNG path and PDF
    // path.
    JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.plot.MapPlotExample", nc.getPath(),
        coast.getPath(), "temp", png.getPath(), pdf.getPath());
    // The whole process output is the failure message, so a failing run shows what the example
    // printed.
    assertEquals(p.output, 0, p.exitCode);
    assertTrue(p.output, p.output.contains("Wrote " + png.getPath() + " and " + pdf.getPath()));

    BufferedImage image = ImageIO.read(png);
    Set<Integer> colours = new HashSet<Integer>();
    // Sampling every fourth pixel in each direction reads about a sixteenth of the image yet still
    // meets the spread of colours in the colour map.
    for (int y = 0; y < image.getHeight(); y += 4)
      for (int x = 0; x < image.getWidth(); x += 4)
        colours.add(image.getRGB(x, y));
    // background, axes, coast and the colour map with its key
    assertTrue(colours.size() > 20);

    PdfReader reader = new PdfReader(pdf.getPath());
    Rectangle page = reader.getPageSize(1);
    assertEquals(1, reader.getNumberOfPages());
    // A PDF page size is in points, and the zero tolerance requires exactly one point per image
    // pixel.
    assertEquals(image.getWidth(), page.getWidth(), 0);
    assertEquals(image.getHeight(), page.getHeight(), 0);
    reader.close();
  }

  @Test
  public void aVariableTheFileDoesNotHoldIsRefusedWithTheUsage() throws Exception {
    File nc = PlotFiles.ocean(tmp.newFile("ocean.nc")), coast = PlotFiles.coast(tmp.newFile("coast.txt"));
    File png = new File(tmp.getRoot(), "map.png");
    JavaProcess p = JavaProcess.run(tmp.getRoot(), "au.jalrara.dmpl.plot.MapPlotExample", nc.getPath(),
        coast.getPath(), "salt", png.getPath(), new File(tmp.getRoot(), "map.pdf").getPath());
    assertEquals(p.output, 2, p.exitCode);
    assertTrue(p.output, p.output.contains("No variable salt in " + nc.getPath()));
    assertTrue(p.output, p.output.contains("usage: MapPlotExample"));
    // Nothing may be written once the variable is refused.
    assertFalse(png.exists());
  }
}
