/*
 * Shows timestamped messages as rows of a read-only, headerless table with a type icon, a date and
 * the message text. The public methods stamp the text with the current time or a given time and
 * pass a numeric type to the private add. add records the message in an EventLog, with the type
 * kept as the entry's user data, and then either inserts one row or refills the whole table from
 * the log. Each column has its own LogCellRenderer, which reads the row's type from column 0 to
 * choose the icon, font and colour, and stripes the rows.
 */
package au.jalrara.app.ui;

import au.jalrara.app.text.Formatting;
import au.jalrara.app.util.EventLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * This class implements the message view panel used to log messages.
 */
public class MessageViewPanel extends JLoggablePanel implements MessageView
{
    /**
     * Named logModel but it holds the JTable; logTableModel is the model behind it.
     */
    private JTable logModel = null;
    private DefaultTableModel logTableModel = null;
    private JScrollPane logPane = null;
    
    /**
     * The full message history; the table rows are only a view that rebuildEntries can regenerate
     * from it at any time.
     */
    private EventLog messageLog = new EventLog();
    
    /**
     * Initialise with default size.
     */
    public MessageViewPanel()
    {
        super();
        // A width of 0 leaves the width to the layout; only the 200-pixel height is preferred.
        setPreferredSize(new Dimension(0, 200));
    
        init();
    }
    
    /**
     * Initialise the object.
     */
    private void init()
    {
        // Metrics come from the panel's font and are used only to size the date column.
        FontMetrics fm = getFontMetrics(getFont());
        
        logTableModel = new DefaultTableModel(new Object[]{"type", "date", "message"}, 0);
        // Both overrides return false for every cell, so cells can never be edited or drawn as
        // selected.
        logModel = new JTable(logTableModel) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }
            
            @Override
            public boolean isCellSelected(int row, int column)
            {
                return false;
            }            
        };        
        logModel.setIntercellSpacing(new Dimension(0, 0));
        logModel.setCellSelectionEnabled(false);
        logModel.setColumnSelectionAllowed(false);
        logModel.setShowGrid(false);
        // With no header, the column names are still used internally by the renderer to tell the
        // columns apart.
        logModel.setTableHeader(null);

        for (int i = 0; i < logModel.getColumnModel().getColumnCount(); i++)
        {
            // A separate renderer instance per column means the font and colour set for the
            // message column never carry over to the date column.
            logModel.getColumnModel().getColumn(i).setCellRenderer(new LogCellRenderer());
        }

        // The type column only shows a small dot icon.
        logModel.getColumnModel().getColumn(0).setMaxWidth(20);
        
        // Two trailing spaces give a gap after the widest expected date text.
        int colWidth = fm.stringWidth("dd-MM-yyyy HH:mm  ");
        // Equal min and max widths pin the date column, so the message column takes all spare
        // width.
        logModel.getColumnModel().getColumn(1).setMinWidth(colWidth);
        logModel.getColumnModel().getColumn(1).setMaxWidth(colWidth);
        
        logPane = new JScrollPane(logModel);
        // The viewport background matches the plain row colour, so the empty area below the last
        // row blends with the rows.
        logPane.getViewport().setBackground(PlotColours.ROW_NOHIGHLIGHT);
        logPane.setAutoscrolls(false);    
        
        //
        // Build UI
        //
        setLayout(new BorderLayout());
        add(logPane, BorderLayout.CENTER);
    }    
    
    public void major(String txt)
    {
        major(new Date(), txt);
    }
    
    public void major(Date time, String txt)
    {
        // Type 4 is drawn with the same icon as info but in bold.
        add(4, time, txt);    
    }   
    
    @Override
    public void info(String txt)
    {
        info(new Date(), txt);
    }
    
    public void info(Date time, String txt)
    {
        // Type 1 is drawn with the yellow icon in a plain black font.
        add(1, time, txt);
    }
    
    public void progress(String txt)
    {
        progress(new Date(), txt);
    }
    
    public void progress(Date time, String txt)
    {
        // Type 2 is drawn with the green icon in a plain black font.
        add(2, time, txt);
    }
    
    public void warning(String txt)
    {
        warning(new Date(), txt);
    }
    
    public void warning(Date time, String txt)
    {
        // Type 8 is drawn with the orange icon in a bold orange font.
        add(8, time, txt);    
    }
    
    @Override
    public void error(String txt)
    {
        error(new Date(), txt);
    }
    
    public void error(Date time, String txt)
    {
        // Type 16 is drawn with the red icon in a bold red font.
        add(16, time, txt);    
    }

    /**
     * Delegate to progress.
     */
    public void message(Date t, String m)
    {
        // Plain messages are therefore shown exactly like progress entries, type 2.
        progress(t, m);
    }

    /**
     * Remove all log entries.
     */
    public void clear()
    {
        // The log is emptied first; rows are then removed from index 0 until the model is empty.
        messageLog.clearEvents();
        while (logTableModel.getRowCount() > 0) logTableModel.removeRow(0);
    }
    
    /**
     * Add a single entry to the set of messages in the view and rebuild the rows.
     */
    public void add(EventLog.EventEntry entry)
    {
        // rebuildEntries casts every entry's user data to Integer, so an imported entry must carry
        // an Integer type, or the rebuild throws ClassCastException.
        messageLog.importEvent(entry);
        rebuildEntries();
    }
    
    ///////////////////////////////////////////////////////////////////
    //////////////// UTILITIES ///////////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    
    /**
     * Add a message with the specified time.
     * @param txt String
     * @param msgType int
     * @param time Date
     */
    private synchronized void add(int msgType, Date time, String txt)
    {
        // Read before the new message is added, so it is the time of the previous newest entry.
        Date lastTime = messageLog.getLastEventTime();

        // The returned id is used only to attach the type as user data.
        int id = messageLog.addMessage(time, "log", EventLog.TRANSIENT, txt);

        // Set the msgType for tracking in the message tab
        messageLog.setUserData(id, new Integer(msgType));
        
        // Entries older than the last one require the rows to be rebuilt in order
        if (lastTime == null || time.getTime() >= lastTime.getTime())
        {
            // Because rows are inserted at index 0, a message at or after the last time goes on
            // top. For example, with the last entry at 10:05, a new one at 10:05 or 10:07 is only
            // inserted.
            addTableRow(msgType, time, txt);
        }
        else
        {
            // For example, with the last entry at 10:05, a message at 10:03 cannot simply go on
            // top, so every row is rebuilt from the log.
            rebuildEntries();
        }
    }
    
    /**
     * Update the row entries from the event log.
     */
    protected void rebuildEntries()
    {
        // Only the table rows are removed here, so messageLog keeps the full history.
        EventLog.EventEntry[] events = messageLog.getEvents();        
        while (logTableModel.getRowCount() > 0) logTableModel.removeRow(0);
        
        // Each event is inserted at row 0, so the last event in the returned array ends up in the
        // top row.
        if (events != null)
        {
            for (int i = 0; i < events.length; i++)
            {
                EventLog.EventEntry e = events[i];
                addTableRow(((Integer)e.getEventUserData()).intValue(), e.getEventTime(), e.getEventMessage());
            }
        }
    }
    
    /**
     * Add a message with the specified time.
     * @param txt String
     * @param msgType int
     * @param time Date
     */
    private synchronized void addTableRow(int msgType, Date time, String txt)
    {
        // The date is stored as formatted text, and the type as an Integer in column 0, which the
        // renderer reads back for every cell.
        logTableModel.insertRow(0, new Object[]{new Integer(msgType), Formatting.formatTimeStampSimple(time), txt});           
    }  

    ///////////////////////////////////////////////////////////////////
    //////////////// END UTILITIES ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////
    //////////////// CELL RENDERERS ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////
    class LogCellRenderer extends DefaultTableCellRenderer
    {
        /**
         * Icons are loaded once per renderer and then shared by the labels built in
         * getImageByType.
         */
        private ImageIcon infoImg = GUIUtilities.getImageIcon("yellow_dot.gif");
        private ImageIcon messageImg = GUIUtilities.getImageIcon("green_dot.gif");
        private ImageIcon warningImg = GUIUtilities.getImageIcon("orange_dot.gif");
        private ImageIcon errorImg = GUIUtilities.getImageIcon("red_dot.gif");
        private ImageIcon manageImg = GUIUtilities.getImageIcon("blue_dot.gif");

        /**
         * Indexed by row % 2: even rows get ROW_HIGHLIGHT and odd rows ROW_NOHIGHLIGHT.
         */
        private Color[] tableColours = new Color[] {PlotColours.ROW_HIGHLIGHT, PlotColours.ROW_NOHIGHLIGHT};
        /**
         * Both fonts copy the renderer's own font name and size, changing only the style.
         */
        private Font plainFont = new Font(getFont().getName(), java.awt.Font.PLAIN, getFont().getSize());
        private Font boldFont = new Font(getFont().getName(), java.awt.Font.BOLD, getFont().getSize());

        /**
         * Default ctor.
         */
        public LogCellRenderer()
        {
        }

        /**
         * For the type column a new JLabel holding the icon is returned instead of this renderer.
         * The message column gets a tooltip with the full text, plus a type-based font and colour.
         * The date column keeps the default look.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component returnComponent = this;
            // Lets the default renderer reset text, colours and font before the type-specific
            // changes below are applied.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String columnName = table.getColumnName(column);
            // The type is always read from column 0 of the row, whichever column is being drawn.
            int msgValue = ((Integer)table.getValueAt(row, 0)).intValue();

            if (columnName.equals("type"))
            {
                returnComponent = getImageByType(msgValue);
            }
            else
            {
                if (!columnName.equals("date"))
                {
                    ((DefaultTableCellRenderer)returnComponent).setToolTipText((String)value);
                    returnComponent.setFont(getFontByType(msgValue));
                    returnComponent.setForeground(getColourByType(msgValue));
                }
            }

            // Sets the text on this renderer even when the returned component is the icon label.
            setValue(value);


            // Applied to whichever component is returned, so the type label and text cells share
            // the stripe.
            returnComponent.setBackground(tableColours[row%2]);
            return returnComponent;
        }

        /**
         * Only types 8 and 16 get a colour other than black; every other value, including unknown
         * ones, is black.
         */
        private Color getColourByType(int msgType)
        {
            Color returnc = Color.black;
            switch (msgType)
            {
                case 1:
                    returnc = Color.black;
                    break;
                case 2:
                    returnc = Color.black;
                    break;
                case 8:
                    returnc = Color.orange;
                    break;
                case 16:
                    returnc = Color.red;
                    break;
                case 4:
                    returnc = Color.black;
                    break;
                case 128:
                    returnc = Color.black;
                    break;
                default:
                    returnc = Color.black;
            }
            return returnc;
        }

        /**
         * Types 4, 8, 16 and 128 are bold; 1, 2 and any unknown value are plain.
         */
        private Font getFontByType(int msgType)
        {
            Font returnf = plainFont;
            switch (msgType)
            {
                case 1:
                    returnf = plainFont;
                    break;
                case 2:
                    returnf = plainFont;
                    break;
                case 4:
                    returnf = boldFont;
                    break;
                case 8:
                    returnf = boldFont;
                    break;
                case 16:
                    returnf = boldFont;
                    break;
                case 128:
                    returnf = boldFont;
                    break;
                default:
                    returnf = plainFont;
            }
            return returnf;
        }

        /**
         * Types 1 and 4 share the same icon. A new label is built on every call.
         */
        private JLabel getImageByType(int msgType)
        {
            JLabel returnLabel = null;
            switch (msgType)
            {
                case 1:
                    returnLabel = new JLabel(infoImg);
                    break;
                case 4:
                    returnLabel = new JLabel(infoImg);
                    break;
                case 2:
                    returnLabel = new JLabel(messageImg);
                    break;
                case 8:
                    returnLabel = new JLabel(warningImg);
                    break;
                case 16:
                    returnLabel = new JLabel(errorImg);
                    break;
                case 128:
                    returnLabel = new JLabel(manageImg);
                    break;
                default:
                    // An unknown type gets a label with no icon, so the cell shows only the stripe
                    // background.
                    returnLabel = new JLabel();
            }
            return returnLabel;
        }
    }
    ///////////////////////////////////////////////////////////////////
    //////////////// END CELL RENDERERS ///////////////////////////////
    ///////////////////////////////////////////////////////////////////
}
