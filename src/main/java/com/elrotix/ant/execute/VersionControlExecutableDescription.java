/*
 * Describes the version control client for the execution layer: any nonzero exit code is a
 * failure, while only 1 and 100 count as standard failures. The default executable is tf, and
 * tfs.vc.executable is reported as the property for a custom location.
 */
package com.elrotix.ant.execute;

import com.elrotix.ant.PropertyNames;

/**
 * A special class which encapsulates information about the VC tool
 * found in tf.exe.
 */
public class VersionControlExecutableDescription
  implements CLCExecutableDescription {

  /*
   * Exit codes treated as standard failures.
   */
  private static final int STANDARD_ERRORS[] = new int[] {
    100, 1
  };

  public boolean isFailure(int exitCode) {
    return exitCode != 0;
  }

  public boolean isStandardFailure(int exitCode) {
    // Linear scan of the two-entry table; 0 is absent, so success always yields false.
    for (int i = 0; i < STANDARD_ERRORS.length; i++) {
      if (exitCode == STANDARD_ERRORS[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Retrieves the canonical name of the version control
   * client executable, "tf".
   * @return the version control executable.
   */
  public String getDefaultExecutableName() {
    return "tf";
  }

  public String getExecutableConfigurationPropertyName() {
    return PropertyNames.TFS_VC_EXECUTABLE;
  }

}
