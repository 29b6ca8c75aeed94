package au.jalrara.dmpl.plot;

import java.io.File;
import java.io.FileWriter;

import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Small inputs of the plot tests: a CF NetCDF ocean file and a coastline text file.
 */
public final class PlotFiles {

  /** Longitudes 120, 122 .. 130; latitudes -40, -38 .. -30; days 0 and 1; depths 5 and 55 m. */
  public static final double LON0 = 120, LAT0 = -40, STEP = 2;

  public static final int N = 6;

  /**
   * temp: 10 in the western half (lon index below 3), 20 in the eastern half, one degree more on
   * the second day; u = 1, v = 0 m/s; the surface variable ssh: 1 m on the first day, 2 m on the
   * second.
   */
  public static File ocean(File file) throws Exception {
    NetcdfFileWriteable nc = NetcdfFileWriteable.createNew(file.getPath(), false);
    Dimension t = nc.addUnlimitedDimension("time"), z = nc.addDimension("depth", 2),
        y = nc.addDimension("lat", N), x = nc.addDimension("lon", N);
    nc.addGlobalAttribute("Conventions", "CF-1.0");
    nc.addVariable("time", DataType.DOUBLE, new Dimension[] {t});
    nc.addVariableAttribute("time", "units", "days since 2000-01-01 00:00:00");
    nc.addVariable("depth", DataType.DOUBLE, new Dimension[] {z});
    nc.addVariableAttribute("depth", "units", "m");
    nc.addVariableAttribute("depth", "positive", "down");
    nc.addVariable("lat", DataType.DOUBLE, new Dimension[] {y});
    nc.addVariableAttribute("lat", "units", "degrees_north");
    nc.addVariable("lon", DataType.DOUBLE, new Dimension[] {x});
    nc.addVariableAttribute("lon", "units", "degrees_east");
    for (String v : new String[] {"temp", "u", "v"}) {
      nc.addVariable(v, DataType.FLOAT, new Dimension[] {t, z, y, x});
      nc.addVariableAttribute(v, "units", v.equals("temp") ? "degC" : "m/s");
    }
    nc.addVariable("ssh", DataType.FLOAT, new Dimension[] {t, y, x});
    nc.addVariableAttribute("ssh", "units", "m");
    nc.create();
    ArrayDouble.D1 tv = new ArrayDouble.D1(2), zv = new ArrayDouble.D1(2), yv = new ArrayDouble.D1(N),
        xv = new ArrayDouble.D1(N);
    for (int i = 0; i < 2; i++) {
      tv.set(i, i);
      zv.set(i, 5 + 50 * i);
    }
    for (int i = 0; i < N; i++) {
      yv.set(i, LAT0 + STEP * i);
      xv.set(i, LON0 + STEP * i);
    }
    nc.write("time", tv);
    nc.write("depth", zv);
    nc.write("lat", yv);
    nc.write("lon", xv);
    ArrayFloat.D4 temp = new ArrayFloat.D4(2, 2, N, N), u = new ArrayFloat.D4(2, 2, N, N),
        v = new ArrayFloat.D4(2, 2, N, N);
    for (int l = 0; l < 2; l++)
      for (int k = 0; k < 2; k++)
        for (int j = 0; j < N; j++)
          for (int i = 0; i < N; i++) {
            temp.set(l, k, j, i, (i < N / 2 ? 10 : 20) + l);
            u.set(l, k, j, i, 1);
          }
    nc.write("temp", temp);
    nc.write("u", u);
    nc.write("v", v);
    ArrayFloat.D3 ssh = new ArrayFloat.D3(2, N, N);
    for (int l = 0; l < 2; l++)
      for (int j = 0; j < N; j++)
        for (int i = 0; i < N; i++)
          ssh.set(l, j, i, l + 1);
    nc.write("ssh", ssh);
    nc.close();
    return file;
  }

  /** An island south-east of the data. */
  public static File coast(File file) throws Exception {
    FileWriter w = new FileWriter(file);
    w.write("# lon lat\n134 -44\n136 -44\n136 -42\n134 -44\n");
    w.close();
    return file;
  }
}
