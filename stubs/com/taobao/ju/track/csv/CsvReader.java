// Stand-in for the tracking SDK's copy of the CSV reader: RFC 4180 records (quoted fields may hold
// the delimiter, doubled quotes and line breaks), read one at a time.
package com.taobao.ju.track.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {
    private final BufferedReader in;
    private final char delimiter;
    private String[] headers = new String[0];
    private String[] values = new String[0];
    private boolean closed = false;

    public CsvReader(InputStream inputStream, char delimiter, Charset charset) {
        this.in = new BufferedReader(new InputStreamReader(inputStream, charset));
        this.delimiter = delimiter;
    }

    /** Reads the next record as the header row; false at the end of the data. */
    public boolean readHeaders() throws IOException {
        boolean read = readRecord();
        headers = values;
        values = new String[0];
        return read;
    }

    public String[] getHeaders() throws IOException {
        return headers.clone();
    }

    /** Reads the next record; false at the end of the data. */
    public boolean readRecord() throws IOException {
        if (closed) {
            throw new IOException("reader closed");
        }
        int c = in.read();
        if (c == -1) {
            values = new String[0];
            return false;
        }
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean fieldStart = true;
        while (c != -1) {
            char ch = (char) c;
            if (quoted) {
                if (ch == '"') {
                    in.mark(1);
                    int next = in.read();
                    if (next == '"') {
                        field.append('"');
                    } else {
                        quoted = false;
                        if (next != -1) {
                            in.reset();
                        }
                    }
                } else {
                    field.append(ch);
                }
            } else if (ch == '"' && fieldStart) {
                quoted = true;
                fieldStart = false;
            } else if (ch == delimiter) {
                fields.add(field.toString());
                field.setLength(0);
                fieldStart = true;
            } else if (ch == '\r' || ch == '\n') {
                if (ch == '\r') {
                    in.mark(1);
                    if (in.read() != '\n') {
                        in.reset();
                    }
                }
                break;
            } else {
                field.append(ch);
                fieldStart = false;
            }
            c = in.read();
        }
        fields.add(field.toString());
        values = fields.toArray(new String[fields.size()]);
        return true;
    }

    public String[] getValues() throws IOException {
        return values.clone();
    }

    /** The current record's value in the named header's column, or "" when there is none. */
    public String get(String headerName) throws IOException {
        for (int i = 0; i < headers.length; i++) {
            if (headers[i].equals(headerName)) {
                return i < values.length ? values[i] : "";
            }
        }
        return "";
    }

    public void close() {
        if (!closed) {
            closed = true;
            try {
                in.close();
            } catch (IOException e) {
                // nothing to release
            }
        }
    }
}
