/*
 * Lazily created singleton that maps file-type strings to writer classes and builds a writer for a
 * requested type. init registers every FILETYPE alias of the five writer classes, so any alias of
 * a format yields the same class.
 */
package au.jalrara.dmpl.data.writers;

import au.jalrara.app.Loggable;
import au.jalrara.app.util.containers.IndexMap;

public class FileWriterFactory extends Loggable {

	private static FileWriterFactory _THIS = null;

	IndexMap<String, Class<? extends ExportWriterInterface>> writers = new IndexMap<String, Class<? extends ExportWriterInterface>>();

	private FileWriterFactory() {
		init();
	}

	public static FileWriterFactory getInstance() {
		return _THIS == null ? _THIS = new FileWriterFactory() : _THIS;
	}

	/**
	 * Returns null for an unregistered type or when reflective construction fails; each call
	 * builds a new writer with its no-arg constructor, so cff gives a ColumnFileWriter with no
	 * default block and no file set.
	 */
	public ExportWriterInterface createInstance(String filetype) {
		ExportWriterInterface writer = null;
		try {

			Class<? extends ExportWriterInterface> writerClass = writers.get(filetype);
			if (writerClass == null) {
				return null;
			}

			writer = writerClass
					.newInstance();

		} catch (Exception e) {
			error(e, true);
			return null;
		}

		return writer;
	}

	/**
	 * Runs once from the private constructor, so the mapping is fixed after the first getInstance
	 * call.
	 */
	protected void init() {
		for (int i = 0; i < ColumnFileWriter.FILETYPE.length; i++) {
			writers.add(ColumnFileWriter.FILETYPE[i], ColumnFileWriter.class);
		}
		for (int i = 0; i < DataSeriesFileWriter.FILETYPE.length; i++) {
			writers.add(DataSeriesFileWriter.FILETYPE[i],
					DataSeriesFileWriter.class);
		}
		for (int i = 0; i < NetCDFDataWriter.FILETYPE.length; i++) {
			writers.add(NetCDFDataWriter.FILETYPE[i], NetCDFDataWriter.class);
		}
		for (int i = 0; i < SpreadSheetWriter.FILETYPE.length; i++) {
			writers.add(SpreadSheetWriter.FILETYPE[i], SpreadSheetWriter.class);
		}
		for (int i = 0; i < SWANNetCDFWriter.FILETYPE.length; i++) {
			writers.add(SWANNetCDFWriter.FILETYPE[i], SWANNetCDFWriter.class);
		}
	}

}
