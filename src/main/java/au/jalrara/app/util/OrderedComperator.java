/*
 * Sorts OrderedInterface objects by ascending getOrder value.
 */
package au.jalrara.app.util;

import java.util.Comparator;

/**
 * OrderedComperator.java
 * 
 * 
 */
public class OrderedComperator implements Comparator<OrderedInterface> {

  public int compare(OrderedInterface o1, OrderedInterface o2) {
    // Orders 3 and 5 give -2, so 3 sorts first.
    return o1.getOrder() - o2.getOrder();
  }

}
