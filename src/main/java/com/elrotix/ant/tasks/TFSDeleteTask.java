/*
 * Builds a delete command with an optional lock and a default-on recursive option, then the
 * required item, which unlike checkout is kept exactly as given.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.LockType;

/**
 * Wrapper task for the <code>tf delete</code> command.
 */
public class TFSDeleteTask extends TFSVersionControlTask {

  private boolean recursive = true;
  private LockType lock = new LockType();
  /** required */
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
    return ("delete");
  }

  protected void addOptionsAndArguments() {
    // The item is validated before anything is added.
    checkRequired("item", item);
    if (lock.getValue() != null) {
      addOption("lock",lock.getValue());
    }
    if (recursive) {
      addOption("recursive");
    }
    addArgument(item);
  }

}
