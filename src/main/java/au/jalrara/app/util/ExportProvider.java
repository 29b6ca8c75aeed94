package au.jalrara.app.util;

import java.io.OutputStream;

/**
 * An export provider is an interface which classes can implement to
 * provide the mechanism for outputting a stream.
 */
public interface ExportProvider {

    /**
     * {@code getExportStream} returns the Stream data in an OutputStream.
     * The stream should be closed after use.
     *
     * @return returns an OutputStream containing the data to be written and
     * the caller should close the stream after use.
     */
    public OutputStream getExportStream();
}
