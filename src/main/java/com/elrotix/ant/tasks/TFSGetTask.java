/*
 * Builds a get command: an optional local path, normalized when set, an optional version, then
 * either force or any of all and overwrite, and finally recursive, which defaults on. Unlike most
 * tasks here nothing is required, so with no attributes only the recursive option is added.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.util.Helpers;

/**
 * Wrapper task for the <code>tf get</code> command.
 */
public class TFSGetTask extends TFSVersionControlTask {

  private boolean recursive = true;
  private boolean all = false;
  private boolean overwrite = false;
  private boolean force = false;
  private String localpath;
  private String version;

  public void setLocalpath(String localpath) {
    this.localpath = Helpers.normalizeLocalPath(localpath);
  }

  public void setAll(boolean all) {
    this.all = all;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public void setForce(boolean force) {
    this.force = force;
  }

  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  protected String getCLCCommand() {
    return ("get");
  }

  protected void addOptionsAndArguments() {
    if (localpath != null) {
      addArgument(localpath);
    }
    if (version != null) {
      addOption("version", version);
    }
    // force suppresses all and overwrite, so setting force together with either adds only force.
    if (force) {
      // if force is true, this task does not add
      // the all and overwrite options
      addOption("force");
    } else {
      if (all) {
        addOption("all");
      }
      if (overwrite) {
        addOption("overwrite");
      }
    }
    // the recursive option is okay to add regardless
    if (recursive) {
      addOption("recursive");
    }
  }

  protected boolean shouldIncludeServerOption() {
    return false;
  }

}
