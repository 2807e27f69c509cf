/*
 * Tests the parsehistory task against a fixed table of two data rows, passed in through the
 * history property. parse puts that table into the task's input and has the chosen cell written to
 * the property named value, and failure expects the run to throw and returns the message. Rows and
 * columns are one-based, and the header and dashed lines are not counted as rows, so row 1 is
 * changeset 12.
 */
package com.elrotix.ant.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

public class ParseHistoryTaskTest extends AntTestSupport {

  /**
   * The last column holds text with inner spaces, and the read cell keeps them, as the test of
   * column 4 shows.
   */
  private static final String HISTORY = "Changeset User  Date       Comment\n"
      + "--------- ----- ---------- ------------\n"
      + "12        alice 12/20/2026 fix the build\n"
      + "7         bob   12/01/2026 first\n";

  /**
   * Ant expands ${history} from the user property that run sets, and each run builds a new
   * project, so no value carries over between calls.
   */
  private void parse(String attributes) throws Exception {
    run("<tfs:parsehistory historyinputvalue=\"${history}\" historyoutputproperty=\"value\" "
        + attributes + "/>", "history", HISTORY);
  }

  private String failure(String attributes) {
    return assertThrows(BuildException.class, () -> parse(attributes)).getMessage();
  }

  @Test
  public void readsCellByColumnNameOrIndex() throws Exception {
    // The lower-case name still finds the header User, and row 2 is the second data row.
    parse("rowindex=\"2\" columnname=\"user\"");
    assertEquals("bob", project.getProperty("value"));
    parse("rowindex=\"1\" columnindex=\"4\"");
    assertEquals("fix the build", project.getProperty("value"));
  }

  @Test
  public void failsOnMissingOrOutOfRangeRowAndUnknownColumn() {
    // A valid column does not make up for a missing rowindex.
    assertTrue(failure("columnname=\"User\"").contains("the rowindex attribute is required"));
    assertTrue(failure("rowindex=\"0\" columnindex=\"1\"").contains("is a one-based index"));
    // The count in the message covers data rows only, not the header or dashed lines.
    assertTrue(failure("rowindex=\"3\" columnindex=\"1\"").contains("had only 2 row(s)"));
    assertTrue(failure("rowindex=\"1\" columnindex=\"5\"").contains("has only 4 column(s)"));
    // For an unknown name the message lists the header names in table order.
    assertTrue(failure("rowindex=\"1\" columnname=\"Owner\"")
        .contains("column(s): [Changeset,User,Date,Comment]"));
  }

  @Test
  public void failonerrorFalseLeavesPropertyUnset() throws Exception {
    // The same out-of-range error is only logged here, and the property is left unset rather than
    // set to an empty value.
    parse("rowindex=\"3\" columnindex=\"1\" failonerror=\"false\"");
    assertNull(project.getProperty("value"));
    assertTrue(log.contains("had only 2 row(s) (failonerror=false)"));
  }

}
