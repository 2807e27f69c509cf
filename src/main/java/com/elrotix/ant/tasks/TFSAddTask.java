/*
 * Builds an add command: the required item becomes the argument, followed by a lock option when a
 * lock type was set and a recursive option, which is on by default.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.LockType;
import com.elrotix.ant.OptionNames;

/**
 * Wrapper task for the <code>tf add</code> command.
 */
public class TFSAddTask extends TFSVersionControlTask {

  private boolean recursive = true;
  private LockType lock = new LockType();
  /** Required */
  private String item;

  public void setItem(String item) {
    this.item = item;
  }

  public void setLock(LockType lock) {
    this.lock = lock;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  protected String getCLCCommand() {
    return ("add");
  }

  protected void addOptionsAndArguments() {
    checkRequired("item", item);
    addArgument(item);
    // Ant's EnumeratedAttribute returns null until a value is assigned, so the default instance
    // adds no lock option.
    if (lock.getValue() != null) {
      addOption(OptionNames.LOCK, lock.getValue());
    }
    if (recursive) {
      addOption(OptionNames.RECURSIVE);
    }
  }

  protected boolean shouldIncludeServerOption() {
    return false;
  }

}
