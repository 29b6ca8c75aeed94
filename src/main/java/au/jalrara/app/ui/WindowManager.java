/*
 * Lazily created singleton that keeps named IWindowHandler entries in its Manager base. initialise
 * registers one handler under DEFAULT_HANDLER, built reflectively from DEFAULT_CLASS.
 */
package au.jalrara.app.ui;

import au.jalrara.app.util.Manager;
import au.jalrara.app.util.ParserUtils;

public class WindowManager extends Manager {

  private static WindowManager _THIS = null;


  public static WindowManager getInstance() {
    return _THIS == null ? _THIS = new WindowManager() : _THIS;
  }

public static void release() {

 _THIS=null;
}

public IWindowHandler  handler() {
return handler(DEFAULT_HANDLER);
}

public IWindowHandler  handler(String name) {
 return (IWindowHandler)element(name);
}

protected void initialise() {
 super.initialise();
 add(DEFAULT_HANDLER,createDefaultHandler());
}

protected IWindowHandler createLogger(String classname) {
 try {
 return (IWindowHandler)ParserUtils.createInstance(classname);
 }
catch(Exception e) {
  error(e);
  // On failure, logs the error and returns the default handler instead.
  return handler();
}
}

protected IWindowHandler createDefaultHandler() {
 try {
 return (IWindowHandler)ParserUtils.createInstance(DEFAULT_CLASS);

 }
 catch(Exception e1) {
  error(e1);
  // Falls back to a directly built SwingWindowHandler when reflective creation fails.
  return new SwingWindowHandler();
 }
}

 public static String DEFAULT_HANDLER="DEFAULT_HANDLER";
  /**
   * Not final, so a new class name takes effect only for a default handler created afterwards.
   */
  public static String DEFAULT_CLASS="au.jalrara.app.ui.SwingWindowHandler";
}
