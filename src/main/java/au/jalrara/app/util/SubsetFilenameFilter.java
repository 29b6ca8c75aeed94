package au.jalrara.app.util;

import java.io.File;

/**
 * SubsetFilenameFilter.java
 * 
 * The subset filename filter can be used to filter against file names that have a specific prefix
 * (or subset string) and a specific suffix. By convention the prefix need not have a dot, e.g.
 * ('aus' instead of '.aus'), but the suffix does. For example '.csv'.
 * 
 */
public class SubsetFilenameFilter extends SuffixFilenameFilter {

  String[] prefixes = null;


  public SubsetFilenameFilter(String prefix, String suffix) {
    super(suffix);
    if (prefix != null) {
      // Comma-separated prefixes, e.g. "aus,nz" gives {"aus", "nz"}; nothing is trimmed, so spaces
      // stay part of a prefix.
      prefixes = prefix.split(",");
    }
  }


  public SubsetFilenameFilter(String[] suffixes, String[] prefix) {
    super(suffixes);
    this.prefixes = prefix;
  }


  public SubsetFilenameFilter(String prefix, String suffix, String description) {
    super(suffix, description);
    if (prefix != null) {
      prefixes = prefix.split(",");
    }
  }


  public SubsetFilenameFilter(String[] suffixes, String[] prefixes, String description) {
    super(suffixes, description);
    this.prefixes = prefixes;
  }


  @Override
  public boolean accept(File dir, String name) {
    // A name must match a suffix first and then at least one prefix; matching is case-sensitive.
    boolean suffixCheck = super.accept(dir, name);
    if (suffixCheck) {
      if (prefixes == null) {
        return true;
      }
      for (int i = 0; i < prefixes.length; i++) {
        if (name.startsWith(prefixes[i])) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }
}
