/*
 * Shows the key and value pairs of an IndexMap as a two column HTML table inside a scrollable,
 * read only editor pane, for use either as a tooltip or as a plain panel. setData builds an empty
 * table and then appends one row per entry through createText or createLink. Both escape their
 * text and go through addTableRow, which inserts the row into the table element held in doc and
 * tableElement. Outside tooltip mode, entries whose key starts with link and whose value contains
 * http or ftp become hyperlinks, and the same instance can be refilled by calling setData again.
 */
package au.jalrara.app.ui;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.app.util.containers.IndexMap;
import au.jalrara.data.DataException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

public class CustomToolTip extends JToolTip{
    private IndexMap<String,Object> toolTipData;
    private JEditorPane pane;
    private JScrollPane scrollPane = null;
    private HTMLDocument doc = null;
    private Element tableElement = null;
    /**
     * Row background colours, used in turn; tableColourIndex selects the next one.
     */
    private String[] tableColours = {"#F0F7FF","#FFFFFF"};
    private int tableColourIndex = 0;
    private boolean asToolTip = false;

    public CustomToolTip(Object toolTipData){
        this(toolTipData,true);
    }

    public CustomToolTip(Object ttd, boolean toolTip){
        this.asToolTip=toolTip;
        setBackground(new Color(250,250,230));
        setLayout(new BorderLayout());
        setData(ttd);
    }

    public String getTipText(){
        // Always an empty string, so the tooltip carries no text of its own and all its content
        // comes from the pane.
        return "";
    }

    public Dimension getPreferredSize(){
        // Follows the pane, whose preferred size is fixed at 450 by 250 when it is created, rather
        // than the scroll pane or the F2 label.
        return pane.getPreferredSize();
    }

    public JEditorPane getPane(){
        return pane;
    }

    @SuppressWarnings("unchecked")
    public void setData(Object data){
        // Any other type is rejected with an IllegalArgumentException before any state changes,
        // and so is null, because instanceof is false for null.
        if(!(data instanceof IndexMap))
            throw (new IllegalArgumentException("Data must be of type 'IndexedProperties'"));
        toolTipData = (IndexMap<String,Object>)data;

        String style = "";
        if(ApplicationManager.isMSWIN()){
            style = "style=\"font-size: 10pt\"";
        }

        String docText = "<html>\n"+
                         "<head><title>Log window</title></head>\n"+

                         "<body bgcolor=\"white\">\n"+
                         "<table "+style+" width=\"100%\" cellspacing=0 cellpadding=0 border=0 id=\"log_table\">"+
                         "</table>"+
                         "</body>\n"+
                         "</html>\n";

        // The pane, scroll pane and hint label are built once; later calls only replace the text,
        // and must look up doc and tableElement again because elements of the old text no longer
        // describe the new table.
        if(pane==null){
            pane = new JEditorPane("text/html",docText);
            pane.setPreferredSize(new Dimension(450,250));
            doc = (HTMLDocument)pane.getDocument();
            scrollPane = new JScrollPane(pane);
            scrollPane.setAutoscrolls(false);
            tableElement = doc.getElement("log_table");
            pane.setEditable(false);
            add(scrollPane);
            if(asToolTip){
                JLabel l = new JLabel("Press F2 to focus...",null,SwingConstants.TRAILING);
                l.setFont(new Font("attrFont",Font.PLAIN,10));
                add(l,BorderLayout.SOUTH);
            }
        }else{
            pane.setText(docText);
            doc = (HTMLDocument)pane.getDocument();
            tableElement = doc.getElement("log_table");
        }


        try{
            for(int i = 0;i<toolTipData.size();i++){
                String name  =toolTipData.keyAt(i);
                String value = String.valueOf(toolTipData.valueAt(i));
                // Links are made only outside tooltip mode; String.valueOf turns a null value into
                // the text null.
                if(!asToolTip&&ParserUtils.valid(value)&&isURI(name,value)){
                    createLink(name, value);
                }else{
                    createText(name,value);
                }
            }
        }catch(DataException e){
            // A DataException ends the loop, so rows already inserted stay and the remaining
            // entries are skipped.
            System.out.println(e.getMessage());
        }

    }

    private boolean isURI(String name, String value){
        boolean isValid = false;

        // A plain substring test: the key linkHome with any value containing http anywhere counts,
        // while the key homeLink never does.
        if(name.startsWith("link")&&(value.indexOf("http")!=-1||value.indexOf("ftp")!=-1))
            isValid = true;

        return isValid;
    }

    private static String escapeHtml(String s){
        // The ampersand is replaced first; otherwise the entities produced for the other
        // characters would be escaped again, turning a<b into a&amp;lt;b instead of a&lt;b.
        return String.valueOf(s).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
    }

    private void createText(String text, String value)throws DataException{
        addTableRow(escapeHtml(text),escapeHtml(value));

    }

    private void createLink(String text,String uri)throws DataException{
        int linkID = 0;
        String ID = "link ID";
        URL url = null;
        if(uri.indexOf("http")==-1&&uri.indexOf("ftp")==-1){
            addTableRow(escapeHtml(text),escapeHtml(uri));
        }else{
            addTableRow(escapeHtml(text),"<a href=\""+escapeHtml(uri)+"\">"+escapeHtml(uri)+"</a>");
        }
    }

    private synchronized void addTableRow(String text,String value){

        String htmlTxt = "<tr halign=left valign=top bgcolor=\""+tableColours[tableColourIndex]+"\">"+
                        "<td width=100>"+
                        "<font color=\"black\"><b>"+text+"</b>"+
                        "</font></td>"+
                        "<td>" +
                        "<font color=\"black\">"+value+"</font>"+
                        "</td>";

        htmlTxt+="</tr>";

        // With two colours the index runs 0, 1, 0, 1; setData does not reset it, so a refilled
        // table may start with either colour.
        tableColourIndex = ++tableColourIndex%tableColours.length;

        try{
            // Appends the row as the last child of the table element, so rows appear in map order.
            doc.insertBeforeEnd(tableElement,htmlTxt);
            GUIUtilities.markCompletelyDirty(this);
        }catch(BadLocationException e){
            System.out.println(e.getMessage());
        }catch(IOException e){
            System.out.println(e.getMessage());
        }
    }
}
