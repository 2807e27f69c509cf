/*
 * Extracts one cell from the text table printed by a history command and stores it in an Ant
 * property. execute checks the attributes and always throws on a missing or out-of-range one.
 * parse then reads the header line, gets each column's start offset from parseHeader, resolves a
 * column name to a one-based index, skips the separator line and counts data rows to the requested
 * one. The cell runs from its column's start to the next column's start, or to the end of the row
 * for the last column, and is trimmed. Problems found while parsing go through possibleFail, which
 * throws when failonerror is set and otherwise logs a warning and leaves the property unset.
 */
package com.elrotix.ant.tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ParseHistoryTask extends Task {

  /**
   * One-based data row, counted from the first line after the header and separator; execute
   * rejects null and values below 1.
   */
  private Integer rowIndex;

  /**
   * One-based column; when null, parse fills it from columnName, and that resolved value stays in
   * the field for any later execute of the same instance.
   */
  private Integer columnIndex;

  private String columnName;

  /**
   * True by default, so every parse problem stops the build unless this is switched off.
   */
  private boolean failonerror = true;

  private String historyInputValue;

  private String historyOutputProperty;

  /**
   * A column of the history table header: its name and the character
   * position at which it starts in the formatted table.
   */
  private static class Column {
    private String name;
    /**
     * Offset of the column's first header character; data rows are sliced at the same offsets, so
     * the table must be column-aligned.
     */
    private int index;

    public Column(String name, int index) {
      this.name = name;
      this.index = index;
    }

    public int getIndex() {
      return index;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * Sets the column index to use when parsing (1-based).
   * Either columnidex or columnname must be specified.
   *
   * @param columnIndex the index (from one) of the history column to parse
   */
  public void setColumnIndex(Integer columnIndex) {
    this.columnIndex = columnIndex;
  }

  /**
   * Sets the column name to use when parsing.
   * Either columnidex or columnname must be specified.
   *
   * @param columnName a string matching the name of the column in the history
   * table format
   */
  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  /**
   *  The text output form a tfs history command to parse; a required attribute.
   *
   * @param historyInputValue the text to parse
   */
  public void setHistoryinputValue(String historyInputValue) {
    this.historyInputValue = historyInputValue;
  }

  /**
   *  The name of the property to receive the parsed result
   *
   * @param historyOutputProperty the property name where the result will go
   */
  public void setHistoryoutputproperty(String historyOutputProperty) {
    this.historyOutputProperty = historyOutputProperty;
  }

  /**
   * Sets the row index to use when parsing (1-based in order to correspond to the
   * row where they may be listed in the History table). For instance, if the user
   * is looking at a history table where the top row following the header is the
   * latest history entry, then 1 would correspond to the top (most recent) entry.
   * This attribute is required.
   * 
   * @param rowIndex the row (from one) of the history table to parse.
   */
  public void setRowIndex(Integer rowIndex) {
    this.rowIndex = rowIndex;
  }

  /**
   * Sets the failonerror property.
   * 
   * @param failonerror if true, parse errors fail the build; otherwise they
   *          are only logged.
   */
  public void setFailonerror(boolean failonerror) {
    this.failonerror = failonerror;
  }

  /**
   * Validates attributes, then parses the given value for the specified
   * column
   */
  public void execute() throws BuildException {
    if (rowIndex == null) {
      throw new BuildException("the rowindex attribute is required for the "
          + getTaskName() + " task", getLocation());
    }
    if (rowIndex.intValue() < 1) {
      throw new BuildException("the rowindex attribute for the " + getTaskName()
          + " task is a one-based index - " + "the value [" + rowIndex
          + "] is invalid", getLocation());
    }
    // When both are set, columnIndex wins; columnName is read only while columnIndex is null.
    if (columnIndex == null && columnName == null) {
      throw new BuildException(
          "the columnindex or columnname attribute is required for the "
              + getTaskName() + " task", getLocation());
    }
    if (columnIndex != null && columnIndex.intValue() < 1) {
      throw new BuildException("the columnindex attribute for the "
          + getTaskName() + " task is a one-based index - " + "the value ["
          + columnIndex + "] is invalid", getLocation());
    }
    if (historyInputValue == null) {
      throw new BuildException(
          "the historyinputvalue attribute is required for the " + getTaskName()
              + " task", getLocation());
    }
    if (historyOutputProperty == null) {
      throw new BuildException(
          "the historyoutputproperty attribute is required for the "
              + getTaskName() + " task", getLocation());
    }
    try {
      String value = parse(historyInputValue);
      // Null means a problem was already reported with failonerror off, so no property is set;
      // setNewProperty also leaves an existing property unchanged.
      if (value != null) {
        getProject().setNewProperty(historyOutputProperty, value);
      }
    } catch (IOException e) {
      possibleFail("the " + getTaskName()
          + " task is unable to parse the input value", e);
    }
  }

  private String parse(String valueToParse) throws IOException {
    StringReader sr = new StringReader(valueToParse);
    BufferedReader br = new BufferedReader(sr);
    // Line one must be the header; empty input yields null here, which parseHeader reports.
    String line = br.readLine();
    // parse the first row to get the col index locations
    Column columns[] = parseHeader(line);
    if (columns == null) {
      return null;
    }
    // first, check to see if there are enough columns
    if (columnIndex == null) {
      for (int i = 0; i < columns.length; i++) {
        // Case-insensitive, and the first match wins if two headers share a name.
        if (columns[i].getName().equalsIgnoreCase(columnName)) {
          columnIndex = new Integer(i + 1);
          break;
        }
      }
      if (columnIndex == null) {
        StringBuffer columnNames = new StringBuffer("[");
        for (int i = 0; i < columns.length; i++) {
          columnNames.append(columns[i].getName());
          if (i < (columns.length - 1)) {
            columnNames.append(",");
          }
        }
        columnNames.append("]");
        // The message lists every header name, e.g. [Changeset,User,Comment].
        possibleFail("the specified column name [" + columnName
            + "] is not found" + " - the history value has the following "
            + "column(s): " + columnNames.toString());
        return null;
      }
    } else if (columns.length < columnIndex.intValue()) {
      possibleFail("the specified column index is ["
          + columnIndex.intValue() + "], but the history value has only "
          + columns.length + " column(s)");
      return null;
    }
    // read and ignore the header table row separator
    line = br.readLine();
    if (line == null) {
      possibleFail("unexpected end of value (was expecting line 2 to be "
          + "a separator line)");
      return null;
    }
    // ix is the one-based number of the data row just read, matching rowIndex.
    int ix = 1;
    // read through each row of data looking for the row specified by
    // the user.
    while ((line = br.readLine()) != null) {
      if (rowIndex.intValue() == ix) {
        // return the value of the specified column
        int beginIndex = columns[columnIndex.intValue() - 1].getIndex();
        int endIndex;
        // The last column has no following start, so it runs to the end of the row.
        if (columns.length == columnIndex.intValue()) {
          endIndex = line.length();
        } else {
          endIndex = columns[columnIndex.intValue()].getIndex();
        }
        // A row too short to reach the column yields an empty string, not an error.
        if (beginIndex >= line.length()) {
          return ""; // empty value
        }
        // Clamps a row that ends inside the column, so substring cannot throw.
        if (endIndex > line.length()) {
          endIndex = line.length();
        }
        return line.substring(beginIndex, endIndex).trim();
      }
      ix++;
    }
    // Reached when the input ends before rowIndex; ix - 1 is the count of data rows read.
    possibleFail("the specified row index is [" + rowIndex.intValue()
        + "], but the history value had only " + (ix - 1) + " row(s)");
    return null;
  }

  /*
   * Parse specified row and return a list of Column objects
   * describing the columns found
   */
  private Column[] parseHeader(String header) {
    if (header == null || header.length() == 0) {
      possibleFail("badly formatted history value - header row has 0 length");
      return null;
    }
    // Offset 0 is taken as the first column's start, so a leading blank would misplace every
    // column.
    if (Character.isWhitespace(header.charAt(0))) {
      possibleFail("badly formatted history value - first char is " + "whitespace");
      return null;
    }
    boolean readingWhitespace = false;
    List columns = new ArrayList();
    // we always assume the first character starts a column
    int currentStartIx = 0;
    // Starts at 1 because offset 0 is already known to be non-whitespace.
    for (int i = 1; i < header.length(); i++) {
      boolean isWhitespace = Character.isWhitespace(header.charAt(i));
      if (!readingWhitespace) {
        // if we were not reading whitespace, and the
        // char is whitespace, then we just came to
        // the end of the current col
        // if we were not reading whitespace, and the
        // char is NOT whitespace, then we can ignore this
        if (isWhitespace) {
          // A name ends at its first whitespace, so a header name containing a space, such as
          // "Change Set", splits into two columns.
          String name = header.substring(currentStartIx, i);
          columns.add(new Column(name, currentStartIx));
          readingWhitespace = true;
        }
      } else {
        // if we WERE reading whitespace and this char is
        // NOT whitespace, then it's time to start over
        // on a new column.
        // if we were reading whitespace, and the next char
        // is whitespace, then ignore it
        if (!isWhitespace) {
          currentStartIx = i;
          readingWhitespace = false;
        }
      }
    }
    // add the final column
    if (!readingWhitespace) {
      String name = header.substring(currentStartIx);
      columns.add(new Column(name, currentStartIx));
    }
    return (Column[]) columns.toArray(new Column[columns.size()]);
  }

  private void possibleFail(String message) {
    possibleFail(message, null);
  }

  private void possibleFail(String message, Throwable cause) {
    // Throws with the task's location; otherwise only a warning is logged and the caller returns
    // null.
    if (failonerror) {
      throw new BuildException(message, getLocation());
    }
    log("ERROR: " + message + " (failonerror=false)", Project.MSG_WARN);
  }

}
