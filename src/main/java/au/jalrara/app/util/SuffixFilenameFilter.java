package au.jalrara.app.util;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * SuffixFilenameFilter
 * 
 * 
 */
public class SuffixFilenameFilter extends FileFilter implements FilenameFilter {

  /**
   * Shared filter sets for file dialogs; a suffix string is split on commas, so ".jpg,.jpeg"
   * accepts both.
   */
  public static FilenameFilter[] IMAGETYPES = {
      new SuffixFilenameFilter(".bmp", "Windows Bitmap Image"),
      new SuffixFilenameFilter(".gif", "Graphic Interchange Format"), 
      new SuffixFilenameFilter(".jpg,.jpeg", "Joint Photographic Experts Group"),
      new SuffixFilenameFilter(".tif,.tiff", "Tagged Image File Format"),
      new SuffixFilenameFilter(".png", "Portable Network Graphics") };

  public static FilenameFilter[] MOVIETYPES = {
    new SuffixFilenameFilter(".gif", "Animated gif Format")
  };
  public static FilenameFilter[] NETCDFTYPES = {
    new SuffixFilenameFilter(".nc,.hdf", "Unidata binary n-dim gridded data")
  };
  public static FilenameFilter[] SHAPETYPES = {
    new SuffixFilenameFilter(".sff,.shp", "CMAR Shape File, ESRI Shape file")
  };
  public static FilenameFilter[] COLUMNTYPES = {
    new SuffixFilenameFilter(".cff", "CMAR Column File Format") 
  };

  public static FilenameFilter[] DOCTYPES = {
      new SuffixFilenameFilter(".pdf", "Portable Document File Format"),
      new SuffixFilenameFilter(".ps", "Postscript File Format"),
      new SuffixFilenameFilter(".doc", "MS Word Document File Format"),
      new SuffixFilenameFilter(".rtf", "RichTeext Document File Format"), 
      new SuffixFilenameFilter(".sxw", "OpenOffice Document File Format"),
      new SuffixFilenameFilter(".sdw", "StarWriter Document File Format"),
      new SuffixFilenameFilter(".odt", "ODF Document File Format") };

  public static FilenameFilter JARTYPE = new SuffixFilenameFilter(".jar",
      "JAR File Format");
  public static FilenameFilter ZIPTYPE = new SuffixFilenameFilter(".zip",
      "ZIP File Format");
  public static FilenameFilter TARTYPE = new SuffixFilenameFilter(".tar",
      "TAR File Format");
  public static FilenameFilter GZTYPE = new SuffixFilenameFilter(".gz",
      "GZ File Format");
  public static FilenameFilter BZIPTYPE = new SuffixFilenameFilter(".bz2",
      "BZIP File Format");
  /**
   * The false argument hides directories when this is used as a Swing FileFilter.
   */
  public static FilenameFilter SCRIPTTYPE = new SuffixFilenameFilter(
      ".sh,.bat", "nix script file, win batch file", false);
  public static FilenameFilter EXECTYPE = new SuffixFilenameFilter(".bin,.exe",
      "nix bin file, win exec file", false);
  public static FilenameFilter LIBTYPE = new SuffixFilenameFilter(
      ".so,.a,.dyn,.dll",
      "nix dynamic lib, nix static lib, macosx dynamic lib, win dynamic lib");
  public static FilenameFilter PROPERTIESTYPE = new SuffixFilenameFilter(
      ".conf,.props,.properties,.cfg", "Configurations");

  /**
   * .tgz gets its own entry because it matches none of the other archive suffixes.
   */
  public static FilenameFilter[] ARCHIVETYPES = { JARTYPE, ZIPTYPE, TARTYPE,
      GZTYPE, BZIPTYPE, new SuffixFilenameFilter(".tgz", "TAR.GZ File Format") };

  String[] suffixes = null;
  String description = "";
  /**
   * Directories are shown by default; only the constructors taking showDirectories change that.
   */
  boolean showDirectories = true;

  /**
   * Delimiter for lists of suffixes.
   */
  public static String DELIMITER = ",";

  /**
   * Construct a file name filter that permits all files as long as the file ends with the suffix or
   * if the full path name is a directory.
   * 
   * @param suffix File name suffix that should be included in file list
   */
  public SuffixFilenameFilter(String suffix) {
    if (suffix != null) {
      // Splits on a literal comma, not on DELIMITER, and nothing is trimmed, so ".a, .b" keeps the
      // space in " .b".
      this.suffixes = suffix.split(",");
    }
  }


  /**
   * Construct a file name filter that permits all files as long as the file ends with the suffix or
   * if the full path name is a directory.
   * 
   * @param suffix File name suffix that should be included in file list
   * @param showDirectories
   */
  public SuffixFilenameFilter(String suffix, boolean showDirectories) {
    if (suffix != null) {
      this.suffixes = suffix.split(",");
    }
    setShowDirectories(showDirectories);
  }


  /**
   * Construct a file name filter that permits all files as long as the file ends with the suffix or
   * if the full path name is a directory.
   * 
   * @param suffix String[]
   */
  public SuffixFilenameFilter(String[] suffix) {
    // The array is stored as given, so later changes to it change what this filter accepts.
    this.suffixes = suffix;
  }


  /**
   * Construct a file name filter that permits all files as long as the file ends with the suffix or
   * if the full path name is a directory. The description is used to provide more contextual
   * information to the user of the filter.
   * 
   * @param suffix
   * @param description
   */
  public SuffixFilenameFilter(String suffix, String description) {
    if (suffix != null) {
      this.suffixes = suffix.split(",");
    }
    this.description = description;
  }


  /**
   * Construct a file name filter that permits all files as long as the file ends with the suffix or
   * if the full path name is a directory. The description is used to provide more contextual
   * information to the user of the filter.
   * 
   * @param suffix
   * @param description
   */
  public SuffixFilenameFilter(String[] suffix, String description) {
    this.suffixes = suffix;
    this.description = description;
  }

  /**
   * Construct a file name filter that permits all files as long as the file ends with the suffix or
   * if the full path name is a directory.
   * 
   * @param suffix
   * @param showDirectories
   */
  public SuffixFilenameFilter(String[] suffix, boolean showDirectories) {
    this.suffixes = suffix;
    setShowDirectories(showDirectories);
  }


  /**
   * Construct a file name filter that permits all files as long as the file ends with the suffix or
   * if the full path name is a directory. The description is used to provide more contextual
   * information to the user of the filter.
   * 
   * @param suffix
   * @param description
   * @param showDirectories
   */
  public SuffixFilenameFilter(String suffix, String description,
      boolean showDirectories) {
    if (suffix != null) {
      this.suffixes = suffix.split(",");
    }
    this.description = description;
    setShowDirectories(showDirectories);
  }


  /**
   * Construct a file name filter that permits all files as long as the file ends with the suffix or
   * if the full path name is a directory. The description is used to provide more contextual
   * information to the user of the filter.
   * 
   * @param suffix
   * @param description
   * @param showDirectories
   */
  public SuffixFilenameFilter(String[] suffix, String description,
      boolean showDirectories) {
    this.suffixes = suffix;
    this.description = description;
    setShowDirectories(showDirectories);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
   */
  public boolean accept(File file, String name) {
    // A suffix with a leading dot is matched as given; otherwise a dot is added, so "csv" and
    // ".csv" both accept "a.csv" but not "acsv". Matching is case-sensitive, so "A.CSV" is
    // rejected.
    for (int i = 0; i < suffixes.length; i++) {
      if (suffixes[i].startsWith(".")) {
        if (name.endsWith(suffixes[i])) {
          return true;
        }
      } else {
        if (name.endsWith("." + suffixes[i])) {
          return true;
        }
      }
    }

    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
   */
  @Override
  public boolean accept(File file) {
    // Directories skip suffix matching and follow showDirectories; files are matched on their name
    // alone.
    if (file.isDirectory()) {
      return isShowDirectories();
    } else {
      return accept(file.getParentFile(), file.getName());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.filechooser.FileFilter#getDescription()
   */
  @Override
  public String getDescription() {
    // Shown by Swing file choosers; empty when no description was given.
    return description;
  }


  /**
   * @return
   */
  public boolean isShowDirectories() {
    return showDirectories;
  }


  /**
   * @param showDirectories
   */
  public void setShowDirectories(boolean showDirectories) {
    this.showDirectories = showDirectories;
  }
}
