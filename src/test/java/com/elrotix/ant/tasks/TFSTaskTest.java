/*
 * Tests the command line that the tasks assemble and how the command's outcome maps onto
 * properties and BuildException. run supplies the stubs/tf executable, a user and a password as
 * user properties, so a login option is added unless a test blanks tfs.user. Using echo, sh or
 * sleep as the executable lets a test see the assembled arguments, force an exit code, or make the
 * command hang.
 */
package com.elrotix.ant.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

/**
 * The command line that TFSTask builds, and the way it treats the command's outcome.
 */
public class TFSTaskTest extends AntTestSupport {

  /**
   * Runs the tasks expecting a BuildException and returns its message for matching.
   */
  private String failure(String tasks, String... properties) {
    return assertThrows(BuildException.class, () -> run(tasks, properties)).getMessage();
  }

  @Test
  public void buildsCommandLineWithNestedOptionsAndMasksLogin() throws Exception {
    // echo prints its arguments, so out shows their order: command, login, server, nested options
    // in document order, then plain args; the password attribute is used in place of the
    // tfs.password property.
    run("""
        <tfs:generic executable="echo" command="history" server="srv" password="s3cret" outputproperty="out">
          <option name="format" value="detailed"/>
          <option name="recursive"/>
          <arg value="$/P"/>
        </tfs:generic>""");
    assertEquals("history -login:bob,s3cret -server:srv -format:detailed -recursive $/P",
        project.getProperty("out"));
    // The log shows the executable first and the password masked with asterisks.
    assertTrue(log.contains("echo history -login:bob,***** -server:srv"));
    // The password appears nowhere in the log, even at the verbose level that run sets.
    assertFalse(log.contains("s3cret"));
    assertTrue(failure("<tfs:generic command=\"help\"><option value=\"x\"/></tfs:generic>")
        .contains("requires the name attribute"));
  }

  @Test
  public void failingCommandSetsPropertiesAndFollowsFailonerror() throws Exception {
    // Deleting a workspace that was never created makes the client fail with exit code 100; the %s
    // slot takes the failonerror attribute or nothing.
    String deleteMissing = "<tfs:workspace workspace=\"none\" mode=\"delete\" %s"
        + " resultproperty=\"result\" failureproperty=\"failed\" successproperty=\"succeeded\"/>";
    run(String.format(deleteMissing, "failonerror=\"false\""));
    assertEquals("100", project.getProperty("result"));
    assertEquals("true", project.getProperty("failed"));
    assertNull(project.getProperty("succeeded"));
    assertTrue(log.contains("tf failed - continuing since failonerror=false"));

    // With no attribute, the tfs.failonerror property decides, and the value no also turns failing
    // off.
    run(String.format(deleteMissing, ""), "tfs.failonerror", "no");
    assertEquals("true", project.getProperty("failed"));

    assertTrue(failure(String.format(deleteMissing, "")).startsWith("tf failed - see above"));
    // The attribute true wins over the property false.
    assertTrue(failure(String.format(deleteMissing, "failonerror=\"true\""), "tfs.failonerror", "false")
        .startsWith("tf failed"));
    // an exit code other than the client's standard failures fails even with failonerror off
    assertTrue(failure("<tfs:generic executable=\"sh\" command=\"-c\" failonerror=\"false\">"
        + "<arg value=\"exit 3\"/></tfs:generic>", "tfs.user", "").contains("sh failed (exit code=3)"));

    // The default mode creates the workspace, so only the success property is set.
    run("<tfs:workspace workspace=\"ws\" successproperty=\"succeeded\" failureproperty=\"failed\"/>");
    assertEquals("true", project.getProperty("succeeded"));
    assertNull(project.getProperty("failed"));
  }

  @Test
  public void executableThatCannotRunFollowsFailIfExecutionFails() throws Exception {
    // ${basedir} is the temporary folder because run sets the base directory, and missing/tf does
    // not exist there.
    String missing = "<tfs:generic command=\"help\" executable=\"${basedir}/missing/tf\" %s/>";
    // The message starts with the executable's file name, tf, not its full path, just as sh names
    // the shell command.
    assertTrue(failure(String.format(missing, "")).startsWith("tf failed: Cannot run program"));
    // With failifexecutionfails off the same message is only logged and the target completes.
    run(String.format(missing, "failifexecutionfails=\"false\""));
    assertTrue(log.contains("tf failed: Cannot run program"));
  }

  @Test
  public void missingRequiredAttributeIsNamed() {
    // The message names both the missing attribute and the task with its tfs prefix.
    assertEquals("the attribute \"item\" is required for the tfs:checkin task",
        failure("<tfs:checkin comment=\"c\"/>"));
    // The other attributes being present does not excuse the missing workspace.
    assertEquals("the attribute \"workspace\" is required for the tfs:workfold task",
        failure("<tfs:workfold serverpath=\"$/P\" localpath=\"src\"/>"));
  }

  @Test
  public void timeoutKillsHangingCommand() {
    long start = System.currentTimeMillis();
    // A 500 ms timeout cuts off a 30 second sleep; tfs.user is blanked so that no login argument
    // is passed to sleep.
    assertEquals("Timeout: killed the sub-process",
        failure("<tfs:generic executable=\"sleep\" command=\"30\" timeout=\"500\"/>", "tfs.user", ""));
    // Finishing well under 10 seconds shows the process was killed rather than waited for.
    assertTrue(System.currentTimeMillis() - start < 10000);
  }

}
