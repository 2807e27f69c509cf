/*
 * Runs whatever command name the command attribute supplies, contributing no options or arguments
 * of its own.
 */
package com.elrotix.ant.tasks;

/**
 * Escape hatch generic task - allows users to pass in a
 * string representing a command to execute.
 */
public class TFSGenericTask extends TFSVersionControlTask {

  private String command;

  /**
   * Sets the name of the command to execute.
   * @param command the name of the command to execute.
   */
  public void setCommand(String command) {
    this.command = command;
  }

  protected String getCLCCommand() {
    // Returns null when the command attribute was never set; no check happens here.
    return command;
  }

  protected void addOptionsAndArguments() {
    // no magic arguments or options, this task
    // is a relatively transparent escape mechanism
  }

}
