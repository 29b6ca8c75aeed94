package au.jalrara.dmpl.data.containers;

/**
 * Default BasicFilter class
 *
 */
public class BasicFilter implements Filter
{
  //values less than this number will be set to NaN
  private double lowerRange = -1;
  
  /**
   * A value of -1 means unset. DataContainer0D skips any field holding -1, so -1 itself can never
   * serve as a missing value, bound, scale or offset.
   */
  private double missingValue = -1;
  
  /**
   * DataContainer0D adds the offset after scaling. For example, scale 2 and offset 3 turn 5 into
   * 13.
   */
  private double offset = -1;
  
  private double scale = -1;

  //values bigger than this number will be set to NaN
  private double upperRange = -1;
  
  public double getLowerRange()
  {
    return lowerRange;
  }

  /**
   * @param lowerRange
   */
  public void setLowerRange(double lowerRange)
  {
    this.lowerRange = lowerRange;
  }

  public double getMissingValue()
  {
    return missingValue;
  }

  /**
   * @param missingValue
   */
  public void setMissingValue(double missingValue)
  {
    this.missingValue = missingValue;
  }

  public double getOffset()
  {
    return offset;
  }

  /**
   * @param offset
   */
  public void setOffset(double offset)
  {
    this.offset = offset;
  }

  public double getScale()
  {
    return scale;
  }

  /**
   * @param scale
   */
  public void setScale(double scale)
  {
    this.scale = scale;
  }

  public double getUpperRange()
  {
    return upperRange;
  }

  /**
   * @param upperRange
   */
  public void setUpperRange(double upperRange)
  {
    this.upperRange = upperRange;
  }
}
