/*
 * Builds a label command that applies or removes a label: name and item are both required, mode
 * delete adds a delete option, and version and default-on recursive options follow the two
 * arguments.
 */
package com.elrotix.ant.tasks;

import com.elrotix.ant.OptionNames;
import org.apache.tools.ant.types.EnumeratedAttribute;

/**
 * Wrapper task for the <code>tf label</code> command in tf.exe.
 */
public class TFSLabelTask extends TFSVersionControlTask {

  /** required */
  private String name;
  private Mode mode = new Mode();
  private boolean recursive = true;
  private String item;
  private String version; 

  public void setName(String name) {
    this.name = name;
  }

  public void setMode(Mode mode) {
    this.mode = mode;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public void setItem(String item) {
    this.item = item;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public static class Mode extends EnumeratedAttribute {
    public Mode() {
      setValue("add");
    }
    public String[] getValues() {
      return new String[] { "add", "delete" };
    }
  }

  protected String getCLCCommand() {
    return ("label");
  }

  protected void addOptionsAndArguments() {
    checkRequired("name", name);
    checkRequired("item", item);
    // Only delete adds an option; add mode, the default from the Mode constructor, sends nothing.
    if (mode.getValue().equals("delete")) {
      addOption("delete");
    }
    // Name is added before item, so the two arguments keep that order.
    addArgument(name);
    addArgument(item);
    if (version != null) {
      addOption(OptionNames.VERSION, version);
    }
    if (recursive) {
      addOption(OptionNames.RECURSIVE);
    }
  }

}
