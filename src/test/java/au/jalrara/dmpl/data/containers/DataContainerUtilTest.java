/*
 * cloneObject must turn a zero-length double array into another zero-length double array.
 */
package au.jalrara.dmpl.data.containers;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DataContainerUtilTest {

  @Test
  public void cloningAnEmptyArrayGivesAnEmptyArray() {
    assertArrayEquals(new double[0], (double[]) DataContainerUtil.cloneObject(new double[0]), 0);
  }
}
