/*
 * Builds page navigation requests fluently. navigation makes a fresh adapter holding the context;
 * the setters fill in the fragment, request code, extras and flags on that adapter, and start
 * sends the request. start keeps the intent within this package and gives up when nothing resolves
 * it. It then starts the page for a result from the fragment, for a result from the activity, or
 * plainly, in that order of choice. The open helpers are one-shot wrappers over the same chain.
 */
package com.taobao.taopai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.taobao.taopai.common.ITPNavAdapter;

/**
 * Opens the app's pages by URL: a view intent for the URL, kept inside this app, which the
 * manifest's intent filters resolve to a screen.
 */
public class TPNavAdapter implements ITPNavAdapter {

    private Context context;
    private Fragment fragment;
    /**
     * -1 means no result is wanted; start asks for a result only when this is 0 or more.
     */
    private int requestCode = -1;
    private Bundle extras;
    private int flags;

    @Override
    public ITPNavAdapter navigation(Context context) {
        // A new instance per request keeps one request's fragment, extras and flags out of the
        // next. Setters called on the instance that navigation was called on do not reach the
        // returned one.
        TPNavAdapter request = new TPNavAdapter();
        request.context = context;
        return request;
    }

    @Override
    public ITPNavAdapter withFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    @Override
    public ITPNavAdapter forResult(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public ITPNavAdapter putExtra(Bundle extras) {
        // Replaces rather than merges: a second putExtra drops the first bundle.
        this.extras = extras;
        return this;
    }

    @Override
    public ITPNavAdapter addFlags(int flags) {
        // Flags accumulate, so addFlags(A) followed by addFlags(B) sends A|B.
        this.flags |= flags;
        return this;
    }

    /**
     * False when the URL is empty or no screen of this app takes it.
     */
    @Override
    public boolean start(String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Setting the package limits resolution to this app's own activities.
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (flags != 0) {
            intent.addFlags(flags);
        }
        // Resolving first makes an unmatched URL return false instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // A fragment takes precedence, so the result arrives in the fragment's onActivityResult.
        if (fragment != null && requestCode >= 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-activity context, such as the application,
                // requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    @Override
    public void openPage(Context context, String url) {
        navigation(context).start(url);
    }

    @Override
    public void openH5Page(Context context, String url) {
        // H5 URLs go through the same intent routing, so a web URL opens only if one of this app's
        // screens filters for it.
        navigation(context).start(url);
    }

    @Override
    public void openPageForResult(Activity activity, String url, int requestCode) {
        navigation(activity).forResult(requestCode).start(url);
    }
}
