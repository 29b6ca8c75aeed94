/*
 * Opens a NetCDF file or dataset through the netCDF-Java library and exposes its variable names,
 * global attributes, dimensions and record count. init must run first: it opens the dataset, notes
 * the file's size on disk and, when there is an unlimited dimension, takes its length as the
 * record count and decodes it. getDimensions builds its list once and reuses the decoded unlimited
 * dimension, so that list and getUnlimitedDimension return the same object. The static isValidType
 * and fileExists check a name before any accessor is built.
 */
package au.jalrara.dmpl.data.accessors;

import au.jalrara.app.util.NetIOUtils;
import au.jalrara.app.util.ParserUtils;
import au.jalrara.data.AttributeInfo;
import au.jalrara.data.AttributeInfoList;
import au.jalrara.data.DataException;
import au.jalrara.data.DataVariable;
import au.jalrara.data.DimensionInfo;
import au.jalrara.data.DimensionInfoList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Vector;

import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;

public class NetCDFAccessor extends DataAccessorAdaptor {

  public static final String[] RECORDVARS = new String[]{"n", "record", "time", "t", "Time"};
  public static String DODS_STRING = "/cgi-bin/nph-dods/";
  protected NetcdfFile ncfile;
  protected DimensionInfoList vdims;
  /**
   * Stays 1 when the file has no unlimited dimension.
   */
  protected int records = 1;
  protected DimensionInfo ulimitdim;
  /**
   * Stays 0 before init; File.length also gives 0 for a path that is not a local file, such as a
   * URL.
   */
  protected long sizeOfDataFile = 0;

  protected NetCDFAccessor() {
    super();
  }

  public NetCDFAccessor(String fileName) {
    super(fileName);
  }

  public void init() throws DataException {
    try {
      fireBusyEvent(true, "openeing file: " + getDataSourceName());
      File f = new File(getDataSourceName());

      try {
        sizeOfDataFile = f.length();
      } catch (Exception e) {
      }

      // openDataset is given the source name as is, so both local paths and URLs pass through it.
      ncfile = NetcdfDataset.openDataset(getDataSourceName());

      Dimension unlimited = ncfile.getUnlimitedDimension();

      if (unlimited != null) {
        records = unlimited.getLength();
        ulimitdim = NetCDFVariableAccessor.decode(unlimited);
      }
    } catch (IOException ioe) {
      // Only I/O failures reach the caller; any other exception is logged and init returns
      // normally, possibly with ncfile still null.
      throw new DataException("I/O error occured when opening netCDF file '" + getDataSourceName() + "'.", ioe);
    } catch (Exception e) {
      error(e);
    } finally {
      // Runs on every path, so the busy state started above is always ended.
      fireBusyEvent(false);
    }
  }

  public NetcdfFile getNetCDFFile() {
    return ncfile;
  }

  public VariableAccessor createVariableAccessor() {
    return new NetCDFVariableAccessor(this);
  }

  public DataVariable createVariable(String name) {
    return NetCDFVariableAccessor.createVariable(name);
  }

  public DataVariable getVariableByName(String name) {
    return NetCDFVariableAccessor.getDataVariableByName(this, name);
  }

  @SuppressWarnings("unchecked")
  public String[] getVariableNames() throws DataException {
    Vector<String> names = new Vector<String>();

    for (Iterator vi = ncfile.getVariables().iterator(); vi.hasNext();) {
      Variable v = (Variable) vi.next();
      // Names keep the order in which the library lists the variables.
      names.addElement(v.getName());
    }

    String[] varNames = new String[names.size()];

    for (int i = 0; i < names.size(); i++) {
      varNames[i] = names.elementAt(i);
    }

    return varNames;
  }

  public AttributeInfoList getGlobalAttributes() throws DataException {
    AttributeInfoList vatts = new AttributeInfoList();

    Iterator ai = ncfile.getGlobalAttributes().iterator();

    while (ai.hasNext()) {
      Attribute a = (Attribute) ai.next();
      // A string attribute keeps its string value, an array attribute keeps its whole value array,
      // and any other attribute keeps its single numeric value.
      if (a.isString()) {
        vatts.addElement(new AttributeInfo(a.getName(), a.getStringValue()));
      } else if (a.isArray()) {
        vatts.addElement(new AttributeInfo(a.getName(), a.getValues()));
      } else {
        vatts.addElement(new AttributeInfo(a.getName(), a.getNumericValue()));
      }
    }

    return vatts;
  }

  public DimensionInfoList getDimensions() throws DataException {
    // The list is built only on the first call; later calls return the same cached list.
    if (vdims == null) {
      vdims = new DimensionInfoList();

      for (Iterator dimIterator = ncfile.getDimensions().iterator(); dimIterator.hasNext();) {
        Dimension d = (Dimension) dimIterator.next();

        if (d.isUnlimited()) {
          // When init has already decoded an unlimited dimension, that object is reused; a
          // dimension with a different name or length throws.
          if (ulimitdim == null) {
            ulimitdim = NetCDFVariableAccessor.decode(d);
          } else if (!d.getName().equals(ulimitdim.getName()) || d.getLength() != ulimitdim.getSize()) {
            throw new DataException("Unlimited dimensions are not null and not equal: " + d + " - " + ulimitdim);
          }

          vdims.addElement(ulimitdim);
        } else {
          vdims.addElement(NetCDFVariableAccessor.decode(d));
        }
      }
    }

    return vdims;
  }

  public DimensionInfo getUnlimitedDimension() {
    return ulimitdim;
  }

  public int getRecords() {
    return records;
  }

  public static boolean isValidType(final String fileName) throws IOException {
    boolean isValid = false;
    boolean exists = false;
    String newFileName = null;

    try {
      if (NetIOUtils.isDODSFile(fileName)) {
        // DODS names are rewritten to HTTP form, using DODS_STRING, for the wildcard and existence
        // checks.
        newFileName = NetIOUtils.dodsToHttp(fileName, DODS_STRING);
      } else {
        newFileName = fileName;
      }

      // Wildcard names are not single files
      if (newFileName.indexOf('*') > -1) {
        // A name containing '*' is rejected at once, without checking whether it exists.
        return false;
      }

      exists = NetIOUtils.fileExists(newFileName);

      if (!exists) {
        // FileNotFoundException is an IOException, so the catch below logs it and the method
        // returns false instead of throwing.
        throw new FileNotFoundException("Unable to locate file: " + fileName);
      }

      // Opening is the deciding test; it uses the given name with quotes removed, and the handle
      // is closed right after success is recorded.
      NetcdfFile nc = NetcdfDataset.openFile(ParserUtils.removeAllQuotes(fileName), null);
      isValid = true;
      nc.close();
    } catch (MalformedURLException e) {
      log(NetCDFAccessor.class, "isValidType", e.getMessage(), null, false, TRACE);
    } catch (IllegalArgumentException e) {
      log(NetCDFAccessor.class, "isValidType", e.getMessage(), null, false, TRACE);
    } catch (IOException ie) {
      log(NetCDFAccessor.class, "isValidType", ie.getMessage(), null, false, TRACE);
    }

    return isValid;
  }

  protected static boolean fileExists(String fileName) throws IOException {
    boolean exists = false;

    try {

      // HTTP names are checked by connecting, and any other name is checked on the local file
      // system.
      if (fileName.startsWith("http")) {
        URL url = new URL(fileName);
        URLConnection connection = url.openConnection();

        if (connection instanceof HttpURLConnection) {
          HttpURLConnection httpConnection = (HttpURLConnection) connection;

          httpConnection.connect();

          // Any response code other than 404 counts as existing; a connection that is not HTTP
          // leaves the result false.
          exists = (httpConnection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND);

        }
      } else {
        exists = new File(fileName).exists();
      }
    } catch (MalformedURLException e) {
    }

    return exists;
  }
}
