package au.jalrara.dmpl.plot.layers;

import au.jalrara.dmpl.ui.PropertyModel;
import au.jalrara.dmpl.ui.PropertyUpdateListener;
import au.jalrara.dmpl.ui.UIConstants;

/** Property model holding the arrow scale, arrow density and vector
 * component settings of vector layers.
 */
public class VectorPropertyModel extends PropertyModel {

  private double arrowScale;
  private double arrowDensity;
  
  /**
   * This defaults to 4, which is direction in the layers' numbering.
   */
  private int vectorComponent = UIConstants.VECTOR_DIRECTION;
  /**
   * Constructor for this class.
   */
  public VectorPropertyModel(){
    this.arrowScale = 0.0;
    this.arrowDensity = 0.0;
  }

  /**
   * Gets the arrowDensity.
   *
   * @return the arrowDensity
   */
  public double getArrowDensity() {
    return arrowDensity;
  }
  /**
   * Sets the arrowDensity.
   *
   * @param arrowDensity the arrowDensity to set
   */
  public void setArrowDensity(double arrowDensity) {
    // The event fires before the field changes, so a getter called during the event still returns
    // the old value. No event fires when the old and new values are equal.
    changeSupport.firePropertyChange("grid.vector.arrow.density", new Double(this.arrowDensity), new Double(arrowDensity));
    this.arrowDensity = arrowDensity;
  }
  /**
   * Gets the arrowScale.
   *
   * @return the arrowScale
   */
  public double getArrowScale() {
    return arrowScale;
  }
  /**
   * Sets the arrowScale.
   *
   * @param arrowScale the arrowScale to set
   */
  public void setArrowScale(double arrowScale) {
    changeSupport.firePropertyChange("grid.vector.arrow.scale", new Double(this.arrowScale), new Double(arrowScale));
    this.arrowScale = arrowScale;
  }

  public Object clone() {
    return null;
  }

  public void copy(PropertyModel propertyModel) {
    
  }
  
  /** Copies the settings from the given vector property panel.
   */
  public void update(PropertyUpdateListener propPanel) {
    // The cast fails with a ClassCastException for any other panel type. Each setter fires its own
    // change event.
    VectorPropertyPanel props = (VectorPropertyPanel) propPanel;
    setArrowDensity(props.getArrowDensity());
    setArrowScale(props.getArrowScale());
    setVectorComponent(props.getVectComponent());
  }


  public int getVectorComponent() {
    return vectorComponent;
  }


  public void setVectorComponent(int vectorComponent) {
    changeSupport.firePropertyChange("grid.vector.component", new Integer(this.vectorComponent), new Integer(vectorComponent));
    this.vectorComponent = vectorComponent;
  }
  

}
