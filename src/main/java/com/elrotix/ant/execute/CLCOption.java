/*
 * One option of the command line client: written as a single argument, "-name:value", or
 * "-name" when it has no value. Tasks build it directly, and build files nest it as an
 * <option name="..." value="..."/> element.
 */
package com.elrotix.ant.execute;

import org.apache.tools.ant.types.Commandline;

/**
 * A command line option with an optional value.
 */
public class CLCOption {

  private String name;

  /** null for a flag option */
  private String value;

  public CLCOption() {
  }

  public CLCOption(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Writes this option into the given argument.
   * @param argument the command line argument to fill
   */
  public void configureArgument(Commandline.Argument argument) {
    if (value == null) {
      argument.setValue("-" + name);
    } else {
      argument.setValue("-" + name + ":" + value);
    }
  }

}
