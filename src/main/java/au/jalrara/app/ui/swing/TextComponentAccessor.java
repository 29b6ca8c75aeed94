/*
 * Moves a text value between a cached string and a Swing text component. importData stores the
 * value as a string and pushes it into the component when one exists. createUI builds the
 * component through the SwingComponentFactory singleton and fills it from the cache. exportData
 * reads the text back into the cache.
 */
package au.jalrara.app.ui.swing;

import au.jalrara.app.ui.factory.ApplicationAssembler;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class TextComponentAccessor extends AbstractComponentAccessor {

  protected JTextComponent comp;

  protected String stringData;

  public TextComponentAccessor() {
    super(UI_TEXT);
  }

  public TextComponentAccessor(long type) {
    super(type);
    // Rejects any type outside the text family, so createUI's cast to JTextComponent holds.
    if (!ApplicationAssembler.isType((int) type, UI_TEXT)) {
      throw new IllegalArgumentException("Invalid type, only text types are allowed!");
    }
  }

  public Object importData(Object data) {
    // String.valueOf turns null into the text "null".
    stringData = String.valueOf(data);
    if (comp != null)
      comp.setText(stringData);
    return stringData;
  }

  public JComponent createUI() {
    if (comp == null)
      comp = (JTextComponent) SwingComponentFactory.getInstance()
          .extractComponent(uiType);
    // The cache is reapplied on every call, so a second createUI resets edits made since the last
    // export.
    comp.setText(stringData);
    return comp;
  }

  public Object exportData(Object data) {
    // With no component this returns the cached text and leaves it for createUI.
    return (comp != null ? (stringData = comp.getText()) : stringData);
  }



  public void populateUI(JComponent c) {
    if (c == null)
      c = createUI();
    else if (c instanceof JTextComponent) {
      ((JTextComponent) c).setText(stringData);
    }
  }
}
