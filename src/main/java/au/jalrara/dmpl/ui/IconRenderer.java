package au.jalrara.dmpl.ui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer to display a label and icon for table entries
 * 
 */
class IconRenderer extends JLabel implements TableCellRenderer 
{
  public IconRenderer() 
  {
  }

  // This is the only method defined by TableCellRenderer.  We just
  // reconfigure the JLabel each time we're called.
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
  {
    Component returnComponent = this;

    // One label is reused for every cell, so the icon and text are both set for every value.
    if (value != null)
    {
      if (value instanceof ImageIcon)
      {
        setIcon((ImageIcon) value);
        setText(null);
      }
      else
      {
        setIcon(null);
        setText(value.toString());
      }
    }
    else
    {
      setIcon(null);
      setText(null);
    }

    return(returnComponent);
  }
}
