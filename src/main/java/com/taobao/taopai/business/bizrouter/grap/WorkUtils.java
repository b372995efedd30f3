/*
 * Reads workflow definition assets as UTF-8 text, lists definition files in the asset folder, and
 * checks whether a page url resolves to a given activity.
 */
package com.taobao.taopai.business.bizrouter.grap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class WorkUtils {

    public static final String WORKFLOW_DSL_DIR_NAME = "dsl";
    public static final String WORKFLOW_DSL_PREFIX = "workflow_graph";


    @NonNull
    public static String readAsset(AssetManager assets, String name) throws IOException {
        InputStream in = assets.open(name);
        try {
            return toString(in);
        } finally {
            in.close();
        }
    }


    /**
     * Copies in 4096-char chunks until read returns a negative count; an empty reader yields an
     * empty string.
     */
    public static String readAll(Reader r) throws IOException {
        StringWriter sw = new StringWriter();
        char[] buf=new char[4096];
        for (;;) {
            int size = r.read(buf);
            if (size < 0) {
                break;
            }
            sw.write(buf, 0, size);
        }
        return sw.toString();
    }

    /**
     * Keeps names under the dsl asset folder that start with workflow_graph; a listing error is
     * logged and yields an empty list.
     */
    public static ArrayList<String> listWorkflowFiles(Context context) {
        ArrayList<String> list = new ArrayList<>(8);
        try {
            String[] children = context.getAssets().list(WORKFLOW_DSL_DIR_NAME);
            if (children != null) {
                for (String child : children) {
                    if (!TextUtils.isEmpty(child) && child.startsWith(WORKFLOW_DSL_PREFIX)) {
                        list.add(child);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    // True if the page url resolves to the given activity's own class.
    public static boolean canOpenPage(String pageUrl, Activity activity) {
        // The lookup is limited to this app's package, and a url that no activity handles gives
        // false.
        Uri uri = Uri.parse(pageUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(activity.getPackageName());
        intent.setData(uri);
        PackageManager pm = activity.getApplicationContext().getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info == null) {
            return false;
        }
        String currentActivityName = activity.getClass().getName();

        // The resolved activity is compared by exact class name with the running activity's class.
        if (currentActivityName.equals(info.activityInfo.name)) {
            return true;
        }
        return false;
    }

    public static String toString(InputStream in) throws IOException {
        InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        return readAll(reader);
    }

}
