/*
 * Ant attribute type limiting a lock setting to none, checkout or checkin.
 */
package com.elrotix.ant;

import org.apache.tools.ant.types.EnumeratedAttribute;

public class LockType extends EnumeratedAttribute {

  public String[] getValues() {
    return new String[] { "none", "checkout", "checkin" };
  }

}
