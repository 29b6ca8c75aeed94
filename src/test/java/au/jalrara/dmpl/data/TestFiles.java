/*
 * Each netcdf call builds a private instance around one new NetCDF file. write first declares
 * dimensions, variables and attributes through dim and var. It then calls create to leave define
 * mode, and only after that fills values through put, scalar and grid2D. netcdf closes the file
 * once write returns. text and seq are static and used on their own by other tests, for list
 * files, geometry files and coordinate values.
 */
package au.jalrara.dmpl.data;

import au.jalrara.app.ApplicationManager;
import au.jalrara.app.util.event.BusyEvent;
import au.jalrara.app.util.event.BusyListener;
import au.jalrara.dmpl.data.accessors.BMDataAccessor;
import au.jalrara.dmpl.data.handlers.DataHandler;
import au.jalrara.dmpl.data.handlers.DataHandlerFactory;
import au.jalrara.dmpl.geom.readers.BMParameters;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Writes the small input files of the data tests: text files line by line, and NetCDF files of
 * each convention the handlers recognise, written with netcdf-java.
 */
public final class TestFiles {

    /**
     * The file being built; each instance owns exactly one and netcdf closes it.
     */
    private NetcdfFileWriteable f;

    private TestFiles(File file) throws IOException {
        // The false turns off prefilling, so a variable only holds the values that put or scalar
        // later write into it.
        f = NetcdfFileWriteable.createNew(file.getPath(), false);
    }

    /**
     * Every line, the last included, ends with a newline. FileWriter truncates an existing file,
     * and the file is returned so a call can be nested where a path is needed.
     */
    public static File text(File file, String... lines) throws IOException {
        FileWriter w = new FileWriter(file);
        for (String l : lines)
            w.write(l + "\n");
        w.close();
        return file;
    }

    /**
     * A negative length marks the unlimited record dimension, and callers pass -1 for time. This
     * only works before create.
     */
    private void dim(String n, int l) {
        if (l < 0)
            f.addUnlimitedDimension(n);
        else
            f.addDimension(n, l);
    }

    /**
     * atts are name/value pairs, so an odd count fails on the missing value. missing_value is
     * stored as a short and scale_factor as a float, to match the packed SHORT variables of the
     * cars kind. Everything else stays a string. An empty dims string declares a scalar variable.
     */
    private void var(String n, DataType t, String dims, String... atts) {
        f.addVariable(n, t, dims);
        for (int i = 0; i < atts.length; i += 2) {
            if (atts[i].equals("missing_value"))
                f.addVariableAttribute(n, atts[i], Short.valueOf(atts[i + 1]));
            else if (atts[i].equals("scale_factor"))
                f.addVariableAttribute(n, atts[i], Float.valueOf(atts[i + 1]));
            else
                f.addVariableAttribute(n, atts[i], atts[i + 1]);
        }
    }

    /** Writes v into the variable; no shape means 1-D. */
    private void put(String n, double[] v, int... shape) throws Exception {
        // The array takes the variable's declared type, so setDouble converts to float, short or
        // int on the way in. The shape's product must be at least v.length. For example, 48 values
        // fit 2, 2, 3, 4, since 2*2*3*4 = 48.
        Array a = Array.factory(f.findVariable(n).getDataType(), shape.length == 0 ? new int[] {v.length} : shape);
        // A flat index walks the array in row-major order, last dimension fastest.
        for (int i = 0; i < v.length; i++)
            a.setDouble(i, v[i]);
        f.write(n, a);
    }

    private void scalar(String n, double v) throws Exception {
        // A rank-0 double array, for the scalar variables declared with an empty dimension list.
        Array a = Array.factory(DataType.DOUBLE, new int[0]);
        a.setDouble(0, v);
        f.write(n, a);
    }

    /**
     * Gives n values from start by step. seq(4, 145, 1) gives 145, 146, 147, 148, and a step of 0
     * repeats start n times.
     */
    public static double[] seq(int n, double start, double step) {
        double[] r = new double[n];
        for (int i = 0; i < n; i++)
            r[i] = start + i * step;
        return r;
    }

    /**
     * Writes 2-D coordinates on a 3 by 4 grid of rows j and columns i, with x = 145 + i and y =
     * -44 + j. These are the same points as the 1-D lat/lon of the cf kind. For example, j = 2, i
     * = 3 is flat index 11, with x 148 and y -42.
     */
    private void grid2D(String x, String y) throws Exception {
        double[] xs = new double[12], ys = new double[12];
        for (int j = 0; j < 3; j++)
            for (int i = 0; i < 4; i++) {
                xs[j * 4 + i] = 145 + i;
                ys[j * 4 + i] = -44 + j;
            }
        put(x, xs, 3, 4);
        put(y, ys, 3, 4);
    }

    /**
     * Writes a box-model file ("bm" kind) of two boxes side by side, 145 to 147 E and 44 to 43 S,
     * with its geometry and template into dir, and opens it.
     */
    public static DataHandler boxModel(File dir) throws Exception {
        // The template holds BMParameters.BM_DEFAULT_TEMPLATE, written as the file's only line.
        File template = text(new File(dir, "bm.tpl"), BMParameters.BM_DEFAULT_TEMPLATE);
        // The file name has to match the geometry global attribute that the bm kind writes, since
        // both files sit in dir beside bm.nc. Box 0 spans 145..146 E with botz -30, and box 1
        // spans 146..147 E with botz -10.
        text(new File(dir, "bm.bgm"), "projection geographic", "nbox 2",
                "box0.label A", "box0.inside 145.5 -43.5", "box0.vert 145 -44", "box0.vert 146 -44", "box0.vert 146 -43",
                "box0.vert 145 -43", "box0.botz -30",
                "box1.label B", "box1.inside 146.5 -43.5", "box1.vert 146 -44", "box1.vert 147 -44", "box1.vert 147 -43",
                "box1.vert 146 -43", "box1.botz -10",
                "bnd_vert 145 -44", "bnd_vert 147 -44", "bnd_vert 147 -43", "bnd_vert 145 -43");
        File nc = netcdf("bm", new File(dir, "bm.nc"));
        // The template path goes into the application configuration under BMDataAccessor.TEMPLATE
        // before the handler is created.
        ApplicationManager.getInstance().addConfigurationEntry(BMDataAccessor.TEMPLATE, template.getPath());
        // the BM handler reports its progress, so it is opened with a busy listener
        DataHandler dh = DataHandlerFactory.getDataHandler(nc.getPath(), new BusyListener() {
            // All three methods ignore their calls; the listener is only there so the handler has
            // one.
            public void busyStatus(BusyEvent e) {
            }

            public void busyStatusIncrement(Object origin, int type, String message) {
            }

            public void setBusy(boolean b) {
            }
        });
        // init runs here, so callers receive a handler that is already opened.
        dh.init();
        return dh;
    }

    /**
     * kind: cf, coards, meco (time 2 x depth 2 x lat 3 x lon 4, temp = 10 + 0.1 * index), cmr, sed,
     * sigma, roms, scoord (same grid on j/i), cars, image, bm, wave (args[0] = first hour), grid
     * (time 3 records x lat 4 x lon 5, temp = 100 * t + 10 * j + i), atmos (date yyyyMMdd and time HHmm
     * of 2 records, temp on lat 2 x lon 2), utm (temp on a grid y 3 x x 4 in metres, standard names
     * northing and easting, each with a projection).
     */
    public static File netcdf(String kind, File file, double... args) throws Exception {
        TestFiles t = new TestFiles(file);
        // The dimensions, variables and data go in here, and the file is closed only after they
        // are all written.
        t.write(kind, args);
        t.f.close();
        return file;
    }

    private void write(String kind, double[] args) throws Exception {
        // These three kinds share one layout and differ only in the Conventions attribute that the
        // next line chooses.
        if (kind.equals("cf") || kind.equals("coards") || kind.equals("meco")) {
            f.addGlobalAttribute("Conventions", kind.equals("cf") ? "CF-1.4" : kind.equals("coards") ? "COARDS" : "CMR/Timeseries");
            dim("time", -1);
            dim("depth", 2);
            dim("lat", 3);
            dim("lon", 4);
            var("time", DataType.DOUBLE, "time", "units", "days since 2000-01-01 00:00:00", "long_name", "Time");
            var("depth", DataType.DOUBLE, "depth", "units", "m", "positive", "down", "long_name", "Depth");
            var("lat", DataType.DOUBLE, "lat", "units", "degrees_north", "long_name", "Latitude");
            var("lon", DataType.DOUBLE, "lon", "units", "degrees_east", "long_name", "Longitude");
            var("temp", DataType.FLOAT, "time depth lat lon", "units", "degC", "long_name", "Temperature");
            f.create();
            put("time", seq(2, 0, 1), 2);
            put("depth", new double[] {0, 50});
            put("lat", seq(3, -44, 1));
            put("lon", seq(4, 145, 1));
            // temp = 10 + 0.1 * flat index over time, depth, lat, lon, stored as float. For
            // example, time 1, depth 0, lat 0, lon 0 is index 24, giving 12.4.
            put("temp", seq(48, 10, 0.1), 2, 2, 3, 4);
        } else if (kind.equals("cmr") || kind.equals("sed")) {
            // This kind writes no Conventions attribute. The axes are marked by coordinate_type
            // instead, and the data variable lists its coordinates, with x and y as 2-D arrays on
            // j and i.
            dim("t", -1);
            dim("k", 2);
            dim("j", 3);
            dim("i", 4);
            var("t", DataType.DOUBLE, "t", "units", "days since 2000-01-01 00:00:00", "coordinate_type", "time");
            var("z", DataType.DOUBLE, "k", "units", "m", "coordinate_type", "z", "positive", "down");
            var("x", DataType.DOUBLE, "j i", "units", "degrees_east", "coordinate_type", "longitude");
            var("y", DataType.DOUBLE, "j i", "units", "degrees_north", "coordinate_type", "latitude");
            // Only the variable name changes with the kind; the sed kind calls it mud_sed.
            String v = kind.equals("sed") ? "mud_sed" : "temp";
            var(v, DataType.DOUBLE, "t k j i", "units", "degC", "long_name", "Temperature", "coordinates", "x y z t");
            f.create();
            put("t", seq(2, 0, 1), 2);
            put("z", new double[] {0, 50});
            grid2D("x", "y");
            put(v, seq(48, 10, 0.1), 2, 2, 3, 4);
        } else if (kind.equals("sigma") || kind.equals("roms") || kind.equals("scoord")) {
            f.addGlobalAttribute("Conventions", "CF-1.4");
            if (kind.equals("roms"))
                f.addGlobalAttribute("type", "ROMS/TOMS history file");
            dim("time", -1);
            dim("s", 2);
            dim("eta", 3);
            dim("xi", 4);
            // Times are in seconds, so the two records written below with step 3600 are one hour
            // apart.
            var("time", DataType.DOUBLE, "time", "units", "seconds since 2000-01-01 00:00:00", "long_name", "time",
                    "field", "time, scalar, series");
            // sigma gets ocean_sigma_coordinate and the other two kinds get ocean_s_coordinate.
            // formula_terms names the variables h, zeta, theta_s, theta_b and hc that are declared
            // next.
            var("s", DataType.DOUBLE, "s", "long_name", "S-coordinate", "standard_name",
                    kind.equals("sigma") ? "ocean_sigma_coordinate" : "ocean_s_coordinate",
                    "formula_terms", "s: s eta: zeta depth: h a: theta_s b: theta_b depth_c: hc");
            var("h", DataType.DOUBLE, "eta xi", "units", "m", "long_name", "bathymetry");
            var("zeta", DataType.DOUBLE, "time eta xi", "units", "m");
            // An empty dimension list makes hc, theta_s and theta_b scalars, written later with
            // scalar.
            var("hc", DataType.DOUBLE, "", "units", "m");
            var("theta_s", DataType.DOUBLE, "");
            var("theta_b", DataType.DOUBLE, "");
            var("lat", DataType.DOUBLE, "eta xi", "units", "degrees_north", "long_name", "latitude");
            var("lon", DataType.DOUBLE, "eta xi", "units", "degrees_east", "long_name", "longitude");
            var("temp", DataType.DOUBLE, "time s eta xi", "units", "degC", "long_name", "Temperature", "coordinates", "lon lat s time");
            f.create();
            put("time", seq(2, 0, 3600), 2);
            put("s", new double[] {-0.75, -0.25});
            // Bathymetry runs 100, 110, ..., 210 row by row over the 3 by 4 grid.
            put("h", seq(12, 100, 10), 3, 4);
            // A fresh double[24] is all zeros, so zeta is 0 everywhere for both records.
            put("zeta", new double[24], 2, 3, 4);
            scalar("hc", 10);
            scalar("theta_s", 5);
            scalar("theta_b", 0.4);
            grid2D("lon", "lat");
            put("temp", seq(48, 10, 0.1), 2, 2, 3, 4);
        } else if (kind.equals("cars")) {
            dim("depth", 2);
            dim("lat", 3);
            dim("lon", 4);
            dim("depth_timefit", 1);
            var("depth", DataType.DOUBLE, "depth", "units", "m", "positive", "down");
            var("lat", DataType.DOUBLE, "lat", "units", "degrees_north");
            var("lon", DataType.DOUBLE, "lon", "units", "degrees_east");
            // Each field is SHORT with a scale_factor of 0.01 and a missing_value of -32767, so
            // under CF packing a stored 1000 reads as 10.
            for (String n : new String[] {"mean", "an_cos", "an_sin", "sa_cos", "sa_sin"})
                var(n, DataType.SHORT, n.equals("mean") ? "depth lat lon" : "depth_timefit lat lon", "scale_factor", "0.01",
                        "missing_value", "-32767");
            f.create();
            put("depth", new double[] {0, 50});
            put("lat", seq(3, -44, 1));
            put("lon", seq(4, 145, 1));
            put("mean", seq(24, 1000, 10), 2, 3, 4);
            // an_cos is the constant 100 (1.0 once scaled), and the other three harmonics are
            // zero.
            put("an_cos", seq(12, 100, 0), 1, 3, 4);
            put("an_sin", new double[12], 1, 3, 4);
            put("sa_cos", new double[12], 1, 3, 4);
            put("sa_sin", new double[12], 1, 3, 4);
        } else if (kind.equals("image")) {
            f.addGlobalAttribute("Conventions", "CF-1.4");
            dim("time", -1);
            dim("lat", 3);
            dim("lon", 4);
            var("time", DataType.DOUBLE, "time", "units", "days since 2000-01-01 00:00:00");
            var("lat", DataType.DOUBLE, "lat", "units", "degrees_north");
            var("lon", DataType.DOUBLE, "lon", "units", "degrees_east");
            var("sst", DataType.SHORT, "time lat lon", "units", "degC", "long_name", "SST");
            f.create();
            put("time", seq(1, 0, 1), 1);
            put("lat", seq(3, -44, 1));
            put("lon", seq(4, 145, 1));
            // A single record of SST, with values 15..26 across the 3 by 4 grid.
            put("sst", seq(12, 15, 1), 1, 3, 4);
        } else if (kind.equals("bm")) {
            // geometry names bm.bgm, which boxModel writes into the same folder, and wcnz equals
            // the length of z.
            f.addGlobalAttribute("geometry", "bm.bgm");
            f.addGlobalAttribute("wcnz", 2);
            f.addGlobalAttribute("sednz", 0);
            dim("t", -1);
            dim("b", 2);
            dim("z", 2);
            var("t", DataType.DOUBLE, "t", "units", "days since 2000-01-01 00:00:00");
            var("nominal_dz", DataType.DOUBLE, "z", "units", "m");
            var("dz", DataType.DOUBLE, "b z", "units", "m");
            var("temp", DataType.DOUBLE, "t b z", "units", "degC", "long_name", "Temperature");
            f.create();
            put("t", seq(2, 0, 1), 2);
            put("nominal_dz", new double[] {10, 20});
            // The layer thicknesses per box and layer are 10 and 20 for box 0, then 5 and 5 for
            // box 1.
            put("dz", new double[] {10, 20, 5, 5}, 2, 2);
            // temp runs 10..17 over t, b, z.
            put("temp", seq(8, 10, 1), 2, 2, 2);
        } else if (kind.equals("wave")) {
            // args[0] is needed; without it this throws. The MultiFileNetCDFAccessor test passes
            // 0, 4 and 8, so three files chain hours 0..11 with no gap.
            double t0 = args[0];
            f.addGlobalAttribute("Conventions", "CF-1.4");
            dim("time", -1);
            dim("lat", 2);
            dim("lon", 3);
            var("time", DataType.DOUBLE, "time", "units", "hours since 2000-01-01 00:00:00");
            var("lat", DataType.DOUBLE, "lat", "units", "degrees_north");
            var("lon", DataType.DOUBLE, "lon", "units", "degrees_east");
            var("sig_wav_ht", DataType.FLOAT, "time lat lon", "units", "m", "long_name", "Significant wave height");
            f.create();
            put("time", seq(4, t0, 1), 4);
            put("lat", seq(2, -44, 1));
            put("lon", seq(3, 145, 1));
            // Values start at the first hour and rise by 0.25 over 4 records of 2 by 3 cells.
            put("sig_wav_ht", seq(24, t0, 0.25), 4, 2, 3);
        } else if (kind.equals("atmos")) {
            f.addGlobalAttribute("Conventions", "COARDS");
            dim("time", -1);
            dim("lat", 2);
            dim("lon", 2);
            // Date and time are INT variables whose units give their digit layout, one value per
            // record.
            var("date", DataType.INT, "time", "units", "yyyyMMdd");
            var("time", DataType.INT, "time", "units", "HHmm");
            var("lat", DataType.DOUBLE, "lat", "units", "degrees_north");
            var("lon", DataType.DOUBLE, "lon", "units", "degrees_east");
            var("temp", DataType.FLOAT, "time lat lon", "units", "degC");
            f.create();
            put("date", new double[] {20200101, 20200102}, 2);
            put("time", new double[] {1230, 600}, 2);
            put("lat", seq(2, -44, 1));
            put("lon", seq(2, 145, 1));
        } else if (kind.equals("grid")) {
            f.addGlobalAttribute("Conventions", "CF-1.4");
            dim("time", -1);
            dim("lat", 4);
            dim("lon", 5);
            var("time", DataType.DOUBLE, "time", "units", "days since 2000-01-01 00:00:00");
            var("lat", DataType.DOUBLE, "lat", "units", "degrees_north");
            var("lon", DataType.DOUBLE, "lon", "units", "degrees_east");
            var("temp", DataType.FLOAT, "time lat lon", "units", "degC");
            f.create();
            put("time", seq(3, 0, 1), 3);
            put("lat", seq(4, -44, 1));
            put("lon", seq(5, 145, 1));
            double[] t = new double[60];
            for (int n = 0; n < 60; n++)
                t[n] = 100 * (n / 20) + 10 * (n / 5 % 4) + n % 5;
            put("temp", t, 3, 4, 5);
        } else if (kind.equals("utm")) {
            f.addGlobalAttribute("Conventions", "CF-1.4");
            dim("time", -1);
            dim("y", 3);
            dim("x", 4);
            var("time", DataType.DOUBLE, "time", "units", "days since 2000-01-01 00:00:00");
            // Coordinates are in metres, marked by the northing and easting standard names, and
            // each carries the projection string.
            var("y", DataType.DOUBLE, "y", "units", "m", "standard_name", "northing", "projection", "proj=utm zone=55 south");
            var("x", DataType.DOUBLE, "x", "units", "m", "standard_name", "easting", "projection", "proj=utm zone=55 south");
            var("temp", DataType.FLOAT, "time y x", "units", "degC");
            f.create();
            put("time", seq(1, 0, 1), 1);
            // The rows start at 5200000 and the columns at 500000, 1000 m apart.
            put("y", seq(3, 5200000, 1000));
            put("x", seq(4, 500000, 1000));
            put("temp", seq(12, 10, 1), 1, 3, 4);
        } else
            throw new IllegalArgumentException(kind);
    }
}
