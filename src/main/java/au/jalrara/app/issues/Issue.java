/*
 * A mutable record of one reported problem. It holds text fields for title, description, severity,
 * importance, reproduction steps and the submitter's email and name, plus a creation date and a
 * modification date. The no-argument constructor stamps the creation date with the current time.
 * clear() empties the record in place rather than a new one being built.
 */
package au.jalrara.app.issues;

import au.jalrara.app.Loggable;

import java.util.Date;

public class Issue extends Loggable implements IssueConstants {
  String applyVersion;
  String title;
  String description;
  String severity;
  String importance;
  String reproduce;
  String email;
  String submitterName;
  Date createDate;
  Date modDate = null;
  
  public Issue() {
    createDate = new Date();
  }
  
  /**
   * The level argument is stored as severity, and the caller's date becomes the creation date;
   * applyVersion, importance and reproduce stay null.
   */
  public Issue(String title, String description, String level, String email, String name, Date cd) {
    this.title = title;
    this.description = description;
    this.severity = level;
    this.email = email;
    this.submitterName = name;
    this.createDate = cd;
  }
  
  public String getApplyVersion() {
    return applyVersion;
  }
  public void setApplyVersion(String applyVersion) {
    this.applyVersion = applyVersion;
  }
  
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }
  
  public String getEmail() {
    return email;
  }
  public void setEmail(String email) {
    this.email = email;
  }

  /**
   * Returns createDate, the same field that setCreateDate writes.
   */
  public Date getSubmitDate() {
    return createDate;
  }
  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }
  
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
  }
  
  /**
   * Stamps the current time; the public overload below stores a caller-supplied date instead.
   */
  protected void setModDate() {
    modDate = new Date();
  }
  
  /**
   * Text fields become empty strings rather than null, while both dates become null, so
   * getSubmitDate returns null after this call.
   */
  public void clear() {
    applyVersion = "";
    title = "";
    description = "";
    severity = "";
    importance = "";
    reproduce = "";
    email = "";
    submitterName = "";
    createDate = null;
    modDate = null;
  }

  public String getImportance() {
    return importance;
  }
  public void setImportance(String importance) {
    this.importance = importance;
  }
  public String getReproduce() {
    return reproduce;
  }
  public void setReproduce(String reproduce) {
    this.reproduce = reproduce;
  }
  public String getSeverity() {
    return severity;
  }
  public void setSeverity(String severity) {
    this.severity = severity;
  }
  public Date getModDate() {
    return modDate;
  }
  public void setModDate(Date modDate) {
    this.modDate = modDate;
  }
}
