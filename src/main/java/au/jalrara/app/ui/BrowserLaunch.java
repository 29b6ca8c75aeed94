package au.jalrara.app.ui;

import au.jalrara.app.Loggable;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

/**
 * Opens a page in the desktop's web browser: through java.awt.Desktop where it can browse,
 * otherwise with xdg-open. A failure is logged, not thrown.
 */
public class BrowserLaunch extends Loggable {

  public static void open(URL url) {
    if (url != null)
      open(url.toString());
  }

  public static void open(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        Desktop.getDesktop().browse(new URI(url));
      else
        new ProcessBuilder("xdg-open", url).start();
    } catch (Exception e) {
      log(BrowserLaunch.class, "open", "Cannot open " + url, e, false, WARN);
    }
  }
}
