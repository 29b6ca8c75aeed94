/*
 * Builds a Swing panel of spinners that edits the origin, arc, minimum radius, cell counts and
 * rotation of a GeoSquareCellPolarGrid. The increment and decrement overrides of each spinner
 * write their new value straight to the grid. applySettings copies every spinner to the grid at
 * once, and restoreSettings reads every grid value back into the spinners. The constructor
 * registers the sheet as a listener on the grid, so the grid's property change events refresh the
 * matching spinner. The cell-count spinners show one less than the grid's E1 and E2, so each path
 * between spinner and grid adds or subtracts one.
 */
package au.jalrara.dmpl.geom;

import au.jalrara.app.ui.DoubleSpinner;
import au.jalrara.app.ui.IntegerSpinner;
import au.jalrara.app.ui.PropertyException;
import au.jalrara.app.ui.PropertySheet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * Provides a PropertySheet for editing square cell polar grid settings.
 */

public class SquareCellPolarGridPropertySheet extends PropertySheet 
   implements PropertyChangeListener
{
   /**
    * Fraction of one cell step, in IJ units, that a single origin spinner click moves the origin.
    */
   private double gridFraction = 0.2 ;
   private GeoSquareCellPolarGrid grid = null ;

   /**
    * Each click maps IJ (gridFraction, 0) and IJ (0, 0) to XY and shifts the origin by their
    * difference, so the step follows the grid's cell size and rotation. On a rotated grid both
    * origin X and Y change. For example, if IJ (0.2, 0) lies 2 units east of IJ (0, 0), origin X
    * grows by 2.
    */
   private DoubleSpinner xSpin = new DoubleSpinner(0.0, 10, "X component of the polar grid origin.")
   {
      @Override
      public double incrementValue(double value)
      {
         GeoPoint ij00 = new GeoPoint(0.0, 0.0) ;
         GeoPoint xy00 = grid.unvalidatedIJtoXY(ij00) ;
         GeoPoint ij = new GeoPoint(gridFraction, 0.0) ;
         GeoPoint xy = grid.unvalidatedIJtoXY(ij) ;
         GeoPoint o = grid.getOrigin() ;
         grid.setOrigin(new GeoPoint(
            o.getX() + (xy.getX()-xy00.getX()), o.getY() + (xy.getY()-xy00.getY()))) ;
         // The displayed value is read back from the grid rather than computed here, so it shows
         // whatever origin the grid stored.
         return grid.getOrigin().getX() ;
      }
      
      @Override
      public double decrementValue(double value)
      {
         GeoPoint ij00 = new GeoPoint(0.0, 0.0) ;
         GeoPoint xy00 = grid.unvalidatedIJtoXY(ij00) ;
         GeoPoint ij = new GeoPoint(-gridFraction, 0.0) ;
         GeoPoint xy = grid.unvalidatedIJtoXY(ij) ;
         GeoPoint o = grid.getOrigin() ;
         grid.setOrigin(new GeoPoint(
            o.getX() + (xy.getX()-xy00.getX()), o.getY() + (xy.getY()-xy00.getY()))) ;
         return grid.getOrigin().getX() ;
      }
   } ;

   /**
    * Works like xSpin but steps along the J axis, using IJ (0, ±gridFraction), and reports the
    * origin's Y.
    */
   private DoubleSpinner ySpin = new DoubleSpinner(0.0, 10, "Y component of the polar grid origin.")
   {
      @Override
      public double incrementValue(double value)
      {
         GeoPoint ij00 = new GeoPoint(0.0, 0.0) ;
         GeoPoint xy00 = grid.unvalidatedIJtoXY(ij00) ;
         GeoPoint ij = new GeoPoint(0.0, gridFraction) ;
         GeoPoint xy = grid.unvalidatedIJtoXY(ij) ;
         GeoPoint o = grid.getOrigin() ;
         grid.setOrigin(new GeoPoint(
            o.getX() + (xy.getX()-xy00.getX()), o.getY() + (xy.getY()-xy00.getY()))) ;
         return grid.getOrigin().getY() ;
      }
      
      @Override
      public double decrementValue(double value)
      {
         GeoPoint ij00 = new GeoPoint(0.0, 0.0) ;
         GeoPoint xy00 = grid.unvalidatedIJtoXY(ij00) ;
         GeoPoint ij = new GeoPoint(0.0, -gridFraction) ;
         GeoPoint xy = grid.unvalidatedIJtoXY(ij) ;
         GeoPoint o = grid.getOrigin() ;
         grid.setOrigin(new GeoPoint(
            o.getX() + (xy.getX()-xy00.getX()), o.getY() + (xy.getY()-xy00.getY()))) ;
         return grid.getOrigin().getY() ;
      }
   } ;

   /**
    * Shows the grid's E1 minus one. The step is clamped to the spinner's range before the grid
    * gets value+1; for example, a shown value of 3 increments to 4 and calls setE1(5).
    */
   private IntegerSpinner e1Spin = new IntegerSpinner(0, 5, "Number of cells along the E1 axis.")
   {
      @Override
      public int incrementValue(int value)
      {
         value++ ;
         value = value > maximumValue ? maximumValue : value ;
         grid.setE1(value+1) ;
         return value ;
      }

      @Override
      public int decrementValue(int value)
      {
         value-- ;
         value = value < minimumValue ? minimumValue : value ;
         grid.setE1(value+1) ;
         return value ;
      }
   } ;

   /**
    * Same offset-by-one scheme as e1Spin, applied to E2.
    */
   private IntegerSpinner e2Spin = new IntegerSpinner(0, 5, "Number of cells along the E2 axis.")
   {
      @Override
      public int incrementValue(int value)
      {
         value++ ;
         value = value > maximumValue ? maximumValue : value ;
         grid.setE2(value+1) ;
         return value ;
      }

      @Override
      public int decrementValue(int value)
      {
         value-- ;
         value = value < minimumValue ? minimumValue : value ;
         grid.setE2(value+1) ;
         return value ;
      }
   } ;

   /**
    * Doubles or halves the arc on each click, so for example 10 degrees becomes 20 or 5.
    */
   private DoubleSpinner arcSpin = new DoubleSpinner(0.0, 10, "Grid arc width in degrees.")
   {
      @Override
      public double incrementValue(double value)
      {
         value *= 2 ;
         value = value > maximumValue ? maximumValue : value ;
         grid.setArc(value) ;
         return value ;
      }
      
      @Override
      public double decrementValue(double value)
      {
         value /= 2 ;
         grid.setArc(value) ;
         return value < minimumValue ? minimumValue : value ;
      }
   } ;

   /**
    * Doubles or halves the minimum radius on each click, in the same way as arcSpin.
    */
   private DoubleSpinner rminSpin = new DoubleSpinner(0.0, 10, "Minimum radius distance.")
   {
      @Override
      public double incrementValue(double value)
      {
         value *= 2 ;
         value = value > maximumValue ? maximumValue : value ;
         grid.setMinimumRadius(value) ;
         return value ;
      }
      
      @Override
      public double decrementValue(double value)
      {
         value /= 2 ;
         grid.setMinimumRadius(value) ;
         return value < minimumValue ? minimumValue : value ;
      }
   } ;

   /**
    * Steps the rotation by one degree per click.
    */
   private DoubleSpinner rotSpin = new DoubleSpinner(0.0, 10, "Grid rotation angle in degrees (0 degrees is east).")
   {
      @Override
      public double incrementValue(double value)
      {
         value += 1 ;
         grid.setRotation(value) ;
         return value > maximumValue ? maximumValue : value ;
      }
      
      @Override
      public double decrementValue(double value)
      {
         value -= 1 ;
         grid.setRotation(value) ;
         return value < minimumValue ? minimumValue : value ;
      }
   } ;

   public SquareCellPolarGridPropertySheet(GeoSquareCellPolarGrid grid)
   {
      super("Polar") ;
      this.grid = grid ;
      // Registers the sheet before the layout is built, so from here on grid changes reach
      // propertyChange.
      grid.addPropertyChangeListener(this) ;

      GridBagLayout gbl = new GridBagLayout() ;
      GridBagConstraints gbc = new GridBagConstraints() ;

      // The arc and radius floors are 0. The count floors of 1 mean that stepping never drives the
      // grid's E1 or E2 below 2.
      arcSpin.setMinimumValue(0.0) ;
      rminSpin.setMinimumValue(0.0) ;
      e1Spin.setMinimumValue(1) ;
      e2Spin.setMinimumValue(1) ;

      // Labels take the even rows 0, 2, 4 and 6 and span the full width. Spinners take the odd
      // rows below them, in columns 1 and 2.
      setLayout(gbl) ;
      gbc.gridx = 0 ;
      gbc.gridy = 0 ; 
      gbc.anchor = GridBagConstraints.WEST ;
      gbc.gridwidth = GridBagConstraints.REMAINDER ;
      gbc.insets = new Insets(0, 4, 2, 4) ;
      add(new JLabel("Grid origin coordinate"), gbc) ;
      gbc.gridy += 2 ;
      add(new JLabel("Cell arc length and minimum radius"), gbc) ;
      gbc.gridy += 2 ;
      add(new JLabel("Number of cells along E1 and E2 axes"), gbc) ;
      gbc.gridy += 2 ;
      add(new JLabel("Grid rotation angle (degrees)"), gbc) ;
      // The larger bottom inset separates each spinner row from the next label.
      gbc.insets = new Insets(0, 4, 6, 4) ;
      gbc.gridwidth = GridBagConstraints.RELATIVE ;
      gbc.gridx = 1; gbc.gridy = 1 ;
      add(xSpin, gbc) ;
      gbc.gridy += 2 ;
      add(arcSpin, gbc) ;
      gbc.gridy += 2 ;
      add(e1Spin, gbc) ;
      // rotSpin is alone on its row, so it takes the remainder of that row.
      gbc.gridwidth = GridBagConstraints.REMAINDER ;
      gbc.gridy += 2 ;
      add(rotSpin, gbc) ;
      // Gives column 2 the extra horizontal space when the panel is wider than needed.
      gbc.weightx = 1.0 ;
      gbc.gridy = 1 ;
      gbc.gridx = 2 ;
      add(ySpin, gbc) ;
      gbc.gridy += 2 ;
      add(rminSpin, gbc) ;
      gbc.gridy += 2 ;
      add(e2Spin, gbc) ;
   }
   
   public void restoreSettings()
   {
      // Loads every spinner from the grid, with E1 and E2 reduced by one to match the spinners'
      // offset.
      GeoPoint origin = grid.getOrigin() ;
      xSpin.setValue(origin.getX()) ;
      ySpin.setValue(origin.getY()) ;
      e1Spin.setValue(grid.getE1()-1) ;
      e2Spin.setValue(grid.getE2()-1) ;
      arcSpin.setValue(grid.getArc()) ;
      rminSpin.setValue(grid.getMinimumRadius()) ;
      rotSpin.setValue(grid.getRotation()) ;
   }
   
   public void applySettings() throws PropertyException
   {
      // Fields the user did not change keep the grid's values.
      GeoPoint origin = new GeoPoint() ;
      // Both coordinates are gathered first so the grid receives one setOrigin call instead of two
      // partial updates.
      origin.setLocation(GridPropertyEditor.edited(xSpin, grid.getOrigin().getX()),
         GridPropertyEditor.edited(ySpin, grid.getOrigin().getY())) ;
      grid.setOrigin(origin) ;
      // Adds back the one that the count spinners subtract.
      grid.setE1(e1Spin.getValue()+1) ;
      grid.setE2(e2Spin.getValue()+1) ;
      grid.setArc(GridPropertyEditor.edited(arcSpin, grid.getArc())) ;
      grid.setMinimumRadius(GridPropertyEditor.edited(rminSpin, grid.getMinimumRadius())) ;
      grid.setRotation(GridPropertyEditor.edited(rotSpin, grid.getRotation())) ;
   }

   /**
    * Dispatches on the property name and ignores names it does not recognise. The new value is
    * cast to GeoPoint, Double or Integer according to the property.
    */
   public void propertyChange(PropertyChangeEvent e)
   {
      String prop = e.getPropertyName() ;
      if (prop.equals("xy.grid.origin"))
      {
         GeoPoint origin = (GeoPoint)e.getNewValue() ;
         xSpin.setValue(origin.getX()) ;
         ySpin.setValue(origin.getY()) ;
      }
      else if (prop.equals("square.polar.grid.arc"))
      {
         arcSpin.setValue(((Double)e.getNewValue()).doubleValue()) ;
      }
      else if (prop.equals("square.polar.grid.rmin"))
      {
         rminSpin.setValue(((Double)e.getNewValue()).doubleValue()) ;
      }
      else if (prop.equals("square.polar.grid.rotation"))
      {
         rotSpin.setValue(((Double)e.getNewValue()).doubleValue()) ;
      }
      else if (prop.equals("xy.grid.e1"))
      {
         // Subtracts one so the spinner keeps showing the grid's count minus one.
         e1Spin.setValue(((Integer)e.getNewValue()).intValue()-1) ;
      }
      else if (prop.equals("xy.grid.e2"))
      {
         e2Spin.setValue(((Integer)e.getNewValue()).intValue()-1) ;
      }
   }
}
