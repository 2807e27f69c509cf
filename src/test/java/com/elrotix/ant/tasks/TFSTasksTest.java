/*
 * Runs each task through the antlib against the client at stubs/tf and checks the files that
 * client keeps under .tf-stub in the project's base directory. The scripts are built from snippets
 * that each extend the one before, WORKSPACE, then CHECKED_IN, then EDITED, so changeset numbers
 * are predictable: CHECKED_IN makes changeset 1 and EDITED makes changeset 2. Every test runs one
 * target in a fresh temporary folder, so no server state, workspace or pending change is shared
 * between tests.
 */
package com.elrotix.ant.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each task run against the stand-in client stubs/tf, checked through the stand-in's state.
 */
public class TFSTasksTest extends AntTestSupport {

  /**
   * Maps the server path $/P onto the local folder src, so src/a.txt stands for $/P/a.txt in the
   * expected results.
   */
  private static final String WORKSPACE = """
      <tfs:workspace workspace="ws"/>
      <tfs:workfold workspace="ws" serverpath="$/P" localpath="src"/>
      """;

  /** a workspace whose two files are checked in as changeset 1 */
  private static final String CHECKED_IN = WORKSPACE + """
      <echo file="src/a.txt">one</echo>
      <echo file="src/b.txt">two</echo>
      <tfs:add item="src"/>
      <tfs:checkin item="src" comment="first" notes="reviewed"/>
      """;

  /** then a.txt is checked out, changed and checked in as changeset 2 */
  private static final String EDITED = CHECKED_IN + """
      <tfs:checkout item="src/a.txt" lock="checkout"/>
      <echo file="src/a.txt">changed</echo>
      <tfs:checkin item="src" comment="second"/>
      """;

  @Test
  public void workspaceCreatesAndDeletes() throws Exception {
    // available is checked between the two workspace steps, so it records that the directory
    // existed before mode remove deleted it.
    run("""
        <tfs:workspace workspace="w1" mode="new"/>
        <available file=".tf-stub/ws/w1" type="dir" property="created"/>
        <tfs:workspace workspace="w1" mode="remove"/>""");
    assertEquals("true", project.getProperty("created"));
    assertFalse(file(".tf-stub/ws/w1").exists());
  }

  @Test
  public void workfoldMapsListsAndUnmaps() throws Exception {
    run(WORKSPACE + """
        <tfs:workfold workspace="ws" mode="list" outputproperty="before"/>
        <tfs:workfold workspace="ws" mode="unmap" localpath="src"/>
        <tfs:workfold workspace="ws" mode="list" outputproperty="after"/>""");
    // Each mapping is listed as the server path, a colon and the absolute local path.
    assertTrue(project.getProperty("before").contains("$/P: " + file("src")));
    // After unmapping, only the workspace header line is left in the listing.
    assertEquals("Workspace: ws", project.getProperty("after"));
  }

  @Test
  public void addPendsItemWithLock() throws Exception {
    run(WORKSPACE + """
        <echo file="src/a.txt">one</echo>
        <tfs:add item="src/a.txt" lock="checkin"/>""");
    // A pending line holds action, server path and lock, separated by tabs.
    assertEquals("add\t$/P/a.txt\tcheckin\n", read(".tf-stub/ws/ws/pending"));
  }

  @Test
  public void checkinMakesChangeset() throws Exception {
    run(CHECKED_IN);
    // Adding the folder src pended both files, and the changeset lists them in name order; the
    // user file holds the tfs.user value that run sets.
    assertEquals("add\t$/P/a.txt\nadd\t$/P/b.txt\n", read(".tf-stub/server/1/changes"));
    assertEquals("bob\n", read(".tf-stub/server/1/user"));
    assertEquals("first\n", read(".tf-stub/server/1/comment"));
    assertEquals("reviewed\n", read(".tf-stub/server/1/notes"));
    assertEquals("one", read(".tf-stub/server/1/files/P/a.txt"));
    // A checkin leaves the pending file present but empty.
    assertEquals("", read(".tf-stub/ws/ws/pending"));
  }

  @Test
  public void checkoutPendsEdit() throws Exception {
    run(CHECKED_IN + "<tfs:checkout item=\"src/a.txt\" lock=\"checkout\"/>");
    // The checkout of a checked-in file is pended as edit with the requested lock.
    assertEquals("edit\t$/P/a.txt\tcheckout\n", read(".tf-stub/ws/ws/pending"));
  }

  @Test
  public void deleteRemovesItem() throws Exception {
    // The delete removes the local file at once, and the following checkin makes changeset 2
    // holding only that delete.
    run(CHECKED_IN + """
        <tfs:delete item="src/b.txt"/>
        <tfs:checkin item="src"/>""");
    assertFalse(file("src/b.txt").exists());
    assertEquals("delete\t$/P/b.txt\n", read(".tf-stub/server/2/changes"));
  }

  @Test
  public void getCopiesVersionIntoMapping() throws Exception {
    // A second workspace maps $/P to copy and gets version C1, so a.txt comes back as one although
    // changeset 2 changed it.
    run(EDITED + """
        <tfs:workspace workspace="copy"/>
        <tfs:workfold workspace="copy" serverpath="$/P" localpath="copy"/>
        <tfs:get localpath="copy" version="C1"/>""");
    assertEquals("one", read("copy/a.txt"));
    assertEquals("two", read("copy/b.txt"));
  }

  @Test
  public void historyListsChangesetsNewestFirst() throws Exception {
    // stopafter 1 keeps only the newest changeset, giving three lines: header, dashed line and one
    // row.
    run(EDITED + "<tfs:history item=\"$/P\" stopafter=\"1\" outputproperty=\"history\"/>");
    String[] lines = project.getProperty("history").split("\n");
    assertEquals(3, lines.length);
    assertTrue(lines[0].matches("Changeset +User +Date +Comment"));
    // The one row kept is changeset 2, the newest, not changeset 1.
    assertTrue(lines[2].matches("2 +bob +[0-9/]+ +second"));
  }

  @Test
  public void labelAppliesAndDeletes() throws Exception {
    run(EDITED + """
        <tfs:label name="rel" item="$/P" version="C1"/>
        <loadfile property="label" srcfile=".tf-stub/labels/rel"/>
        <tfs:label name="rel" item="$/P" mode="delete"/>""");
    // Labelling at C1 records version 1 for each file, even for a.txt, which changeset 2 changed.
    assertEquals("$/P/a.txt\t1\n$/P/b.txt\t1\n", project.getProperty("label"));
    assertFalse(file(".tf-stub/labels/rel").exists());
  }

  @Test
  public void genericRunsCommandWithNestedOption() throws Exception {
    // A generic workfold command with a nested workspace option lists the same mapping as the
    // workfold task's list mode.
    run(WORKSPACE + """
        <tfs:generic command="workfold" outputproperty="mappings">
          <option name="workspace" value="ws"/>
        </tfs:generic>""");
    assertTrue(project.getProperty("mappings").contains("$/P: " + file("src")));
  }

  @Test
  public void diagnosticsListsTasksAndRunsClient() throws Exception {
    // Diagnostics logs each task under its antlib namespace and then runs the client to confirm it
    // is available.
    run("<tfs:diagnostics/>");
    assertTrue(log.contains("antlib:com.elrotix.ant:generic"));
    assertTrue(log.contains("Success: the \"tf\" command is available"));
  }

}
