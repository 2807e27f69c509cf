/*
 * Holds shared option-name strings that the add, history and label tasks pass when building
 * options, so each option there has a single spelling.
 */
package com.elrotix.ant;

/**
 * A collection of option names used
 * with the vc client.
 */
public class OptionNames {
  
  public static final String SERVER = "server";
  
  public static final String LOGIN = "login";

  public static final String WORKSPACE = "workspace";

  public static final String LOCK = "lock";

  public static final String RECURSIVE = "recursive";

  public static final String UNMAP = "unmap";
  
  public static final String VERSION = "version";
  
  public static final String STOPAFTER = "stopafter";

  public static final String FORMAT = "format";

}
