package au.jalrara.dmpl.text.param;

/**
 * Parameter is the parent class of all parameter objects.
 * <p>
 * All commands that are using parameter classes will have a
 * description.  Consequently, this description has been moved up
 * to the level of the parent parameter class.
 */
public class Parameter {
  /**
   * Associated ParameterTemplate describing this Parameter
   */
  protected ParameterTemplate template;

  /**
   * Parent Parameter
   */
  protected Parameter parent;

  /**
   * Simple constructor
   *
   * @param pt ParameterTemplate that describes this Parameter
   */
  public Parameter(ParameterTemplate pt) {
    template = pt;
  }

  /**
   * Returns the parent parameter of this parameter, if any
   */
  public Parameter getParent() {
    return parent;
  }

  /*
   * Returns a reference to the ParameterTemplate describing this
   * Parameter
   */
  public ParameterTemplate getTemplate() {
    return template;
  }

  /**
   * Returns the TAG of the parameter
   */
  public String getTag() {
    // The tag and the description both come from the template, so a null template makes these
    // throw NullPointerException.
    return template.getTag();
  }

  /**
   * Returns a description of the parameter
   */
  public String getDescription() {
    return template.getDescription();
  }

  /**
   * String representation of the parameter
   */
  public String toString() {
    // Subclasses replace the "Simple:" prefix with their own, as GroupParameter does with
    // "Group:".
    String str = "Simple: TAG = " + getTag() + ", DESCRIPTION = " + getDescription();
    return new String(str);
  }
}
