// Stand-in for the tracking SDK's UtCsvLoader: reads a tracking CSV from the app's assets. The
// first row names the columns; each later row is one point, keyed by its first column.
package com.taobao.ju.track.csv;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UtCsvLoader {

    /** Point key -> (column -> value); empty when the asset is missing or unreadable. */
    public Map<String, Map<String, String>> loadParams(Context context, String fileName) {
        Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();
        InputStream in = null;
        CsvReader reader = null;
        try {
            in = context.getAssets().open(fileName);
            reader = new CsvReader(in, ',', Charset.forName("UTF-8"));
            if (!reader.readHeaders()) {
                return params;
            }
            String[] headers = reader.getHeaders();
            while (reader.readRecord()) {
                String[] values = reader.getValues();
                if (values.length == 0 || values[0].length() == 0) {
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 1; i < headers.length; i++) {
                    row.put(headers[i], i < values.length ? values[i] : "");
                }
                params.put(values[0], row);
            }
        } catch (IOException e) {
            // no such asset: no points
        } finally {
            if (reader != null) {
                reader.close();
            } else if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return params;
    }
}
