package com.elrotix.ant;

/**
 * A collection of initialization property names used
 * by the clc client.
 */
public class PropertyNames {

  /** the name of the property for the tfs server name/uri */
  public static final String TFS_SERVER = "tfs.server";

  /** the name of the property for the tfs user account */
  public static final String TFS_USER = "tfs.user";

  /** the name of the property for the tfs user password */
  public static final String TFS_PASSWORD = "tfs.password";

  /** the name of the property for specifying cmd is failonerror mode */
  public static final String TFS_FAIL_ON_ERROR = "tfs.failonerror";

  /** the name of the property for the tfs task in fail if execution fails mode */
  public static final String TFS_FAIL_IF_EXECUTION_FAILS = "tfs.failifexecutionfails";

  /** the name of the property for the tfs task in verbose mode */
  public static final String TFS_VERBOSE = "tfs.verbose";

  /** the name of the property for the tfs version control executable */
  public static final String TFS_VC_EXECUTABLE = "tfs.vc.executable";

  /** the name of the property for the tfs task timeout */
  public static final String TFS_TIMEOUT = "tfs.timeout";

}
