/*
 * Builds a checkout command for one item, normalized as a local path when set, with an optional
 * lock option and a recursive option that is on unless disabled.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.LockType;
import com.elrotix.ant.util.Helpers;

/**
 * Wrapper task for the <code>tf checkout</code> command.
 */
public class TFSCheckoutTask extends TFSVersionControlTask {

  private boolean recursive = true;
  private LockType lock = new LockType();
  /** required */
  private String item;

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public void setLock(LockType lock) {
    this.lock = lock;
  }

  /**
   * Sets the item to checkout. This value is normalized
   * as a local path by this method.
   * @param item the item to checkout.
   */
  public void setItem(String item) {
    this.item = Helpers.normalizeLocalPath(item);
  }

  protected String getCLCCommand() {
    return ("checkout");
  }

  protected void addOptionsAndArguments() {
    checkRequired("item", item);
    // getValue is null for a LockType never given a value, so no lock option is added by default.
    if (lock.getValue() != null) {
      addOption("lock",lock.getValue());
    }
    if (recursive) {
      addOption("recursive");
    }
    // The item argument is added after both options.
    addArgument(item);
    
  }

  protected boolean shouldIncludeServerOption() {
    return false;
  }

}
