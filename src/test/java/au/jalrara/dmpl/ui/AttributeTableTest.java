/*
 * Adds an attribute set whose only entry is an image with a relative path to an AttributeTable,
 * and checks that it makes exactly one row with a null value in column 2.
 */
package au.jalrara.dmpl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.jalrara.app.util.containers.IndexedProperties;

import javax.swing.ImageIcon;

import org.junit.Test;

/** Attribute rows as the detailed attribute pane adds them. */
public class AttributeTableTest {

  @Test
  public void anImageEntryWithoutAValidAddressGetsNoIcon() {
    IndexedProperties attributes = new IndexedProperties();
    attributes.setProperty(AttributeDisplayHandler.IMAGE, "images/site.png");
    // The three icons passed in are empty ImageIcons.
    AttributeTable table = new AttributeTable(new ImageIcon(), new ImageIcon(), new ImageIcon());
    table.addRows(attributes);
    assertEquals(1, table.getRowCount());
    assertNull(table.getValueAt(0, 2));
  }
}
