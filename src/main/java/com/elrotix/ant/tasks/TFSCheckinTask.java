/*
 * Builds a checkin command from an item path normalized when set, adding comment and notes options
 * only when given and the recursive option unless it is disabled.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.util.Helpers;

/**
 * Wrapper task for the <code>tf checkin</code> command.
 */
public class TFSCheckinTask extends TFSVersionControlTask {

  private boolean recursive = true;
  private String comment;
  private String notes;
  /** required */
  private String item;

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public void setItem(String item) {
    // Normalizing at set time means the field holds the processed path, not the raw attribute
    // text.
    this.item = Helpers.normalizeLocalPath(item);
  }

  protected String getCLCCommand() {
    return ("checkin");
  }

  protected void addOptionsAndArguments() {
    checkRequired("item", item);
    if (comment != null) {
      addOption("comment", comment);
    }
    if (notes != null) {
      addOption("notes", notes);
    }
    if (recursive) {
      addOption("recursive");
    }
    // The item argument is added here after all the options.
    addArgument(item);
    
  }

  protected boolean shouldIncludeServerOption() {
    return false;
  }

}
