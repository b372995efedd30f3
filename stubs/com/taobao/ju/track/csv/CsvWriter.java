// Stand-in for the tracking SDK's copy of the CSV writer: opens its file on the first write (a
// writer that writes nothing leaves the file as it was), quotes fields that need it.
package com.taobao.ju.track.csv;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class CsvWriter {
    private final String fileName;
    private final char delimiter;
    private final Charset charset;
    private Writer out;
    private boolean firstColumn = true;
    private boolean closed = false;

    public CsvWriter(String fileName, char delimiter, Charset charset) {
        this.fileName = fileName;
        this.delimiter = delimiter;
        this.charset = charset;
    }

    private void open() throws IOException {
        if (closed) {
            throw new IOException("writer closed");
        }
        if (out == null) {
            out = new OutputStreamWriter(new FileOutputStream(fileName), charset);
        }
    }

    /** Writes one field of the current record. */
    public void write(String content) throws IOException {
        open();
        if (!firstColumn) {
            out.write(delimiter);
        }
        String value = content == null ? "" : content;
        if (value.indexOf(delimiter) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
                || value.indexOf('\r') >= 0) {
            value = "\"" + value.replace("\"", "\"\"") + "\"";
        }
        out.write(value);
        firstColumn = false;
    }

    public void endRecord() throws IOException {
        open();
        out.write("\r\n");
        firstColumn = true;
    }

    public void writeRecord(String[] values) throws IOException {
        if (values != null && values.length > 0) {
            for (String value : values) {
                write(value);
            }
            endRecord();
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // nothing more to write
            }
        }
    }
}
