package com.elrotix.ant.tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs tasks as a user's build file does: in a project that loads the antlib through its
 * namespace, with the stand-in client stubs/tf keeping its state in the project's base directory.
 */
public abstract class AntTestSupport {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  protected Project project;

  protected String log;

  /**
   * Runs the given tasks as one target; properties are given as name, value pairs.
   */
  protected void run(String tasks, String... properties) throws IOException {
    File buildFile = new File(folder.getRoot(), "build.xml");
    Files.writeString(buildFile.toPath(), "<project default=\"t\" xmlns:tfs=\"antlib:com.elrotix.ant\">"
        + "<target name=\"t\">" + tasks + "</target></project>");
    project = new Project();
    project.setUserProperty("tfs.vc.executable", new File("stubs/tf").getAbsolutePath());
    project.setUserProperty("tfs.user", "bob");
    project.setUserProperty("tfs.password", "pw");
    for (int i = 0; i < properties.length; i += 2) {
      project.setUserProperty(properties[i], properties[i + 1]);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DefaultLogger logger = new DefaultLogger();
    // verbose, so that the tests see the debugging lines as well
    logger.setMessageOutputLevel(Project.MSG_VERBOSE);
    logger.setOutputPrintStream(new PrintStream(out, true));
    logger.setErrorPrintStream(new PrintStream(out, true));
    project.addBuildListener(logger);
    project.init();
    // init copies the system properties, and Maven's basedir among them would win over the folder
    project.setBaseDir(folder.getRoot());
    ProjectHelper.configureProject(project, buildFile);
    try {
      project.executeTarget("t");
    } finally {
      log = out.toString();
    }
  }

  protected File file(String path) {
    return new File(folder.getRoot(), path);
  }

  protected String read(String path) throws IOException {
    return Files.readString(file(path).toPath());
  }

}
