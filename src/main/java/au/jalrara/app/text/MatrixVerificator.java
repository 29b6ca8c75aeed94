package au.jalrara.app.text;

import au.jalrara.app.Loggable;

import java.util.Vector;

/**
 *
Verifies matrix structures by involving VetoableEventListener instances, every value
 * passed to this VetoableEventlistener is parsed by the given MatrixParser
 * and its elements are passed to the listeners of the corresponding cells.
 *
 *
 */
public class MatrixVerificator extends Loggable implements java.beans.VetoableChangeListener {

    /**
     * Row by row table of per-cell listeners; rows may be empty and null cells are skipped when
     * notifying.
     */
    Vector<Vector<java.beans.VetoableChangeListener>>listeners;
    MatrixParser parser;
    /**
     * This flag switches, if values not providing at least the number of elements
     * in a given line should be declined or accepted
     */
    boolean forceMatrixDimension=true;

    public MatrixVerificator(MatrixParser parser) {
        super();
        this.parser=parser;
        if (parser==null)
            throw new IllegalArgumentException("Argument 'parser' cannot be null!");
        listeners=new Vector<Vector<java.beans.VetoableChangeListener>>();

    }

    @Override
    public void vetoableChange (java.beans.PropertyChangeEvent evt) throws java.beans.PropertyVetoException {

        // An event with an old value and a name is first tried as a single-cell edit named
        // "row:col"; if the name is not of that shape, the new value is checked as a whole matrix.
        if (evt.getOldValue()!=null &&  evt.getPropertyName()!=null) {
             // some cell value, sent by the cell editor itself
             if (testCell(evt))
                return;
        }


        // A value the parser cannot translate is always vetoed.
        Object[][] data= parser.parse(evt.getNewValue());
        if (data==null)
            throw new java.beans.PropertyVetoException("The value cannot be parsed by this environment", evt);


        // With no listeners or no data rows every value is accepted.
        if (listeners.isEmpty() || data.length==0)
            return; // no listeners or data elements send all as valid

        // A single listener row serves as the template for every data row.
        if (listeners.size()==1) {
            // only one row, look up all listeners
            Vector<java.beans.VetoableChangeListener> l= listeners.firstElement();

            for (int j=0;j<data.length;j++) {

                // With forceMatrixDimension set, a data row shorter than the listener row is
                // vetoed; extra elements in a longer row are not checked.
                if (isForceMatrixDimension() && data[j].length<l.size())
                    throw new java.beans.PropertyVetoException("The value does not produce the minimum number of elements: "+j+" < "+l.size(), evt);

                // Each cell event is named by the cell index and then the data row index, joined
                // by ':'.
                for (int i=0;i<l.size() && i<data[j].length;i++) {
                    java.beans.VetoableChangeListener vl=l.elementAt(i);
                    if (vl!=null)
                        vl.vetoableChange(
                        new java.beans.PropertyChangeEvent(this, i+":"+j, null, data[j][i] ));
                }
            }
            return;
        }

        for (int j=0;j<data.length;j++) {
            // Data rows beyond the last listener row are accepted unchecked.
            if (listeners.size()<=j)
                return; // end of listeners

            Vector<java.beans.VetoableChangeListener> l= listeners.elementAt(j);
            if (isForceMatrixDimension() && data[j].length<l.size())
                throw new java.beans.PropertyVetoException("The value does not produce the minimum number of elements: "+j+" < "+l.size(), evt);


            for (int i=0;i<l.size() && i<data[j].length;i++) {
                java.beans.VetoableChangeListener vl=l.elementAt(i);
                if (vl!=null)
                    vl.vetoableChange(
                    new java.beans.PropertyChangeEvent(this, i+":"+j, null, data[j][i] ));
            }
        }
    }

    /**
     * This flag switches, if values not providing at least the number of elements
     * in a given line should be declined or accepted
     *
     * @return The requested flag
     */
    public boolean isForceMatrixDimension() {
        return forceMatrixDimension;
    }

    /**
     * This flag switches, if values not providing at least the number of elements
     * in a given line should be declined or accepted
     *
     * @param forceMatrixDimension flag if data elements have to fulfill matrix
     */
    public void setForceMatrixDimension(boolean forceMatrixDimension) {
        this.forceMatrixDimension = forceMatrixDimension;
    }

 /**
      * Adds listeners at a given position:<br>
 * <pre>
      *   index 0     1   .....
      *     0

1
...
n
 * </pre>
      * If a column number is provided (col>=0) the listener is placed at that column.<br>
      * If the column number is less than 0, the row is filled with the listener up to |col| entries.
      * If no row index is provided, the first row is used (created if none exists)
      * @param l listener to add
      * @param row row to participate with l
      * @param col horizontal position to participate l, if < 0 l will be added to all indices up to |col|
      */
     public void addVetoableChangeListenerAt(java.beans.VetoableChangeListener l,int row, int col) {
         Vector<java.beans.VetoableChangeListener> rowl;
         if (row>-1) {
             // A row past the end is reached by appending empty rows first, e.g. row 3 with one
             // row present appends rows 1 and 2 empty, then row 3.
             if (listeners.size()<=row) {
                 // no rows yet in place, expand if beyond
                 while (listeners.size()<row)
                     listeners.add(new Vector<java.beans.VetoableChangeListener>());
                 // add the new row
                 rowl=new Vector<java.beans.VetoableChangeListener>();
                 listeners.add(rowl);
             }
             else rowl=listeners.elementAt(row);
         }
         else {
             // row parameter not provided
             if (listeners.isEmpty()) {
                 // no row yet assume row=0
                 rowl=new Vector<java.beans.VetoableChangeListener>();
                 listeners.add(rowl);
             }
             else {
                 rowl=listeners.firstElement(); // just add into first row by default
             }
         }
         // A negative col fills only the missing cells up to |col| and leaves existing ones, e.g.
         // col -4 on a row of one cell sets cells 1 to 3.
         if (col<0) {
             // complete with rows, this is useful if all cells should verificate data, or a row is supplied (even 0 ) and all cells should refer to
             int cols=Math.abs(col);
             for (int i=rowl.size();i<cols;i++)
                 rowl.add(l);
         }
         else {
             // Gaps before col are padded with null, which notification skips.
             if (rowl.size()<=col){
                 while (rowl.size()<col)
                     rowl.add(null);
                 rowl.add(l);
                }
              else rowl.setElementAt(l, col);
         }
     }

         /**
          * Removes the VetoableChangeListener at the given position from notification
          * or verification list.
          * @param row The vertical index the listener is placed at.
          * @param col The horizontal index the listener is placed at.
          */
         public void removeVetoableChangeListenerAt(int row,int  col) {
         // Removing shifts the later cells of the row one place left. With row below 0 and no
         // rows, firstElement throws NoSuchElementException.
         Vector<java.beans.VetoableChangeListener> rowl=null;
         if (row>-1) {
             if (listeners.size()>row){
                 rowl=listeners.elementAt(row);
                 }
         }
         else rowl=listeners.firstElement(); // use first row by default

         if (rowl!=null && rowl.size()>col)
                     rowl.removeElementAt(col);
         }


         /**
          * A row past the end falls back to the last row; a row below 0 uses the first.
          */
         public void vetoableChangeAt (java.beans.PropertyChangeEvent evt, int row, int col) throws java.beans.PropertyVetoException {
         Vector<java.beans.VetoableChangeListener> rowl=null;
         if (listeners.isEmpty())
             return;
         if (row>-1) {
             if (listeners.size()>row)
                 rowl=listeners.elementAt(row);
             else rowl=listeners.lastElement();
         }
         else rowl=listeners.firstElement(); // use first row by default

         if (rowl!=null && rowl.size()>col && rowl.elementAt(col)!=null)
                     rowl.elementAt(col).vetoableChange(evt);
         }

       /**
        * Returns false unless the name starts with two integers separated by ':', so the caller
        * checks the whole value instead; parts after the second are ignored.
        */
       protected boolean testCell(java.beans.PropertyChangeEvent pev)
               throws java.beans.PropertyVetoException {
             String prop = pev.getPropertyName();
             String[] xy = prop.split(":");
             if (xy.length <2)
                 return false;
             int row;
             int col;
             try {
                 row=Integer.valueOf(xy[0]).intValue();
                 col=Integer.valueOf(xy[1]).intValue();
             }
             catch (Exception e){
                 return false;
             }
             vetoableChangeAt(pev,row,col);
             return true;

         }


/**
     An interface to implement, if certain user defined classes should implement the
* parser capabilities for this verificator
*/

public static interface MatrixParser
{
/**
 * Parses the given value into a 2-dimensional array of Objects.
 * @param val<br>
 * <li>If value is a double[][] array, it is used as data directly</li>
 * <li>If value is a double[] array, it is interpreted as 1dim matrix</li>
 * <li>If value is a String, it should be parseable (e.g. number separators and lines)</li>
 * @return The Object array notation describing the elements of the array the given value
 * is supposed to represent or null if the value cannot be translated properly. Since the annotated
 * elements may not be of uniform length, the implementation returns an Object[][]
 */
public Object[][] parse(Object val);
}


}
