/*
 * Base for export writers, holding the target filename with its File, a closed flag and a record
 * count, and letting a writer compare equal to a String.
 */
package au.jalrara.dmpl.data.writers;

import au.jalrara.app.Loggable;

import java.io.File;

public abstract class AbstractExportWriter extends Loggable implements
		ExportWriterInterface {

	protected String filename;
        protected File file;
        protected boolean closed = false;
	int records;

	public int getRecords() {
		return records;
	}

        public boolean isClosed(){
            return closed;
        }

	public void createFile(String filename) {
		this.filename = filename;
                file = new File(filename);
	}


	/**
	 * A String argument is compared with getDescription(), so a writer equals its own description
	 * text; other arguments fall back to Object identity.
	 */
	public boolean equals(Object o) {
		if (o instanceof String) {
			return o.equals(getDescription());
		}
		return super.equals(o);
	}

	/**
	 * Subclasses return a new writer of their own type aimed at the given file.
	 */
	protected abstract AbstractExportWriter createInstance(String filename);

}
