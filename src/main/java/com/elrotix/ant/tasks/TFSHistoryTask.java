/*
 * Builds a history command for a required item with optional version and stop-after options, a
 * recursive option that defaults on, and a format option that is always added, brief by default.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.OptionNames;
import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Wrapper task class for the <code>tf history</code> command.
 */
public class TFSHistoryTask extends TFSVersionControlTask {

  private boolean recursive = true;

  /** required */
  private String item;
  private Integer stopafter;
  private String version;
  private Format format = new Format();

  public void setFormat(Format format) {
    this.format = format;
  }
  public void setItem(String item) {
    this.item = item;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public void setStopafter(int stopafter) {
    // Boxed so that null can mean the attribute was never set, in which case the option is
    // skipped.
    this.stopafter = new Integer(stopafter);
  }

  public void setVersion(String version) {
    this.version = version;
  }

  protected String getCLCCommand() {
    return ("history");
  }

  protected void addOptionsAndArguments() {
    checkRequired("item", item);
    addArgument(item);
    if (version != null) {
      addOption(OptionNames.VERSION, version);
    }
    if (stopafter != null) {
      addOption(OptionNames.STOPAFTER, stopafter.toString());
    }
    if (recursive) {
      addOption(OptionNames.RECURSIVE);
    }
    // Any value other than brief sends detailed; Format only allows these two.
    if (format.getValue().equals("brief")) {
      addOption(OptionNames.FORMAT,"brief");
    } else {
      addOption(OptionNames.FORMAT,"detailed");
    }
  }

  public static class Format extends EnumeratedAttribute {
    /**
     * Setting brief in the constructor means getValue is never null for a default Format, unlike
     * LockType.
     */
    public Format() {
      setValue("brief");
    }
    public String[] getValues() {
      return new String[] { "brief", "detailed" };
    }
  }

}
