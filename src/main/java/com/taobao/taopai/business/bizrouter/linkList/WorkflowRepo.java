/*
 * Holds workflows keyed by scene name, which WorkflowParser fills directly through the protected
 * map; getWorkflow returns null for an empty or unknown name.
 */
package com.taobao.taopai.business.bizrouter.linkList;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class WorkflowRepo {
    protected Map<String, Workflow> workflows = new HashMap<>(32);

    @Nullable public Workflow getWorkflow(String name) {
        if (!TextUtils.isEmpty(name) && workflows.containsKey(name)) {
            return workflows.get(name);
        } else {
            return null;
        }
    }
}
