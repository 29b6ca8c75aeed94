package au.jalrara.app.util;

import au.jalrara.app.text.StringSupport;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Accepts the file names that match a regular expression as a whole. A wildcard name such as
 * "img*.png" is turned into one by StringSupport.fixRegPattern.
 */
public class RegexFilanameFilter implements FilenameFilter {

  private final Pattern pattern;

  public RegexFilanameFilter(String regex) {
    pattern = Pattern.compile(regex);
  }

  public boolean accept(File dir, String name) {
    return pattern.matcher(name).matches();
  }

  /**
   * Whether the name is a wildcard pattern: it holds a '*' and its regular expression
   * compiles.
   */
  public static boolean isValidPattern(String name) {
    if (name == null || name.indexOf('*') < 0)
      return false;
    try {
      Pattern.compile(StringSupport.fixRegPattern(name, "*"));
      return true;
    } catch (PatternSyntaxException e) {
      return false;
    }
  }
}
