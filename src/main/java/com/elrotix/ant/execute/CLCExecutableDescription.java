package com.elrotix.ant.execute;

/**
 * Encapsulates meta-information about different tools of the CLC.
 */
public interface CLCExecutableDescription {

  /**
   * Indicates if the exit code represents an "error".
   *
   * @param exitCode The command line exit code to check.
   * @return true if the specified code belongs to the subset
   * of codes returned by the tool on general failure.
   */
  boolean isFailure(int exitCode);

  /**
   * Indicates if the exit code represents a "standard" failure condition.
   * Successful execution results should always return false.
   *
   * @param exitCode The command line exit code to check.
   * @return true if the specified code belongs to the subset
   * of codes returned by the tool on standard error conditions.
   */
  boolean isStandardFailure(int exitCode);

  /**
   * Retrieves the conventional name of the executable
   * applicable to this tool.
   *
   * @return the name of the executable which is invoked by this class.
   */
  String getDefaultExecutableName();

  /**
   * Retrieves a string which also maps to a named ant property, and may
   * be used by a user to specify a custom location of the executable.
   *
   * @return the name of the executable location property.
   */
  String getExecutableConfigurationPropertyName();

}
