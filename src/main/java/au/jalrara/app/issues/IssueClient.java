/*
 * Abstract base for clients that submit, clear and discard Issue objects and list available
 * versions; subclasses supply those four operations.
 */
package au.jalrara.app.issues;

import au.jalrara.app.Loggable;

public abstract class IssueClient extends Loggable implements IssueConstants {
  /**
   * Both arrays stay null until set, and the setters store the caller's array itself, so later
   * changes by the caller show through.
   */
  int[] versionStart;
  int[] versionEnd;
  public IssueClient() {
  }
  public IssueClient(String name) {
    super(name);
  }
  public IssueClient(String name, String desc) {
    super(name, desc);
  }
  
  public abstract void submitIssue(Issue i);
  public abstract void clearIssue(Issue i);
  public abstract void discardIssue();
  public abstract String[] getAvailableVersions();
  public int[] getVersionEnd() {
    return versionEnd;
  }
  public void setVersionEnd(int[] versionEnd) {
    this.versionEnd = versionEnd;
  }
  public int[] getVersionStart() {
    return versionStart;
  }
  public void setVersionStart(int[] versionStart) {
    this.versionStart = versionStart;
  }
}
