/*
 * Builds and reads the intent extra that marks the user home page as opened as a step of the
 * workflow.
 */
package com.taobao.taopai.business.session;

import android.content.Context;
import android.content.Intent;

import com.taobao.taopai.business.BuildConfig;

public class PageContract {

	public static final String KEY_IS_WORKFLOW = "taopai-is-workflow";

    public static Intent createIntent(Context context, boolean win) {
        return new Intent(context, BuildConfig.USER_HOME_PAGE_ACTIVITY)
                .putExtra(KEY_IS_WORKFLOW, win)
                ;
    }

    public static boolean isWorkflow(Intent intent) {
        // A missing extra reads as true here but as false in hasNextPage; the two agree only when
        // createIntent set the extra.
        return intent.getBooleanExtra(KEY_IS_WORKFLOW, true);
    }

    /**
     * True only when the page was opened as a step of the workflow (see createIntent).
     */
    public static boolean hasNextPage(Intent intent) {
        return intent.getBooleanExtra(KEY_IS_WORKFLOW, false);
    }

    public static Intent createWorkflowIntent(Context context) {
		return createIntent(context, true);
    }
}
