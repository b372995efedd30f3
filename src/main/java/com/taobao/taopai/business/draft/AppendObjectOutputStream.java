package com.taobao.taopai.business.draft;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes objects with no stream header, so the output can only follow a stream that already starts
 * with one.
 */
public class AppendObjectOutputStream extends ObjectOutputStream {

    protected AppendObjectOutputStream() throws IOException, SecurityException {
        super();
    }

    public AppendObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // do not write a header, so the stream can be appended to an existing one
    }
}
