/*
 * Holds built workflows keyed by id and looks one up, returning null for an empty or unknown id.
 */
package com.taobao.taopai.business.bizrouter.grap;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class WorkflowRepo {
    public static String defaultWorkflowId = "videoLocalSelectCut";
    /**
     * Filled directly by WorkflowParser, which shares its package.
     */
    protected Map<String, Workflow> workflows = new HashMap<>(32);

    @Nullable
    public Workflow findWorkflow(String workflowId){
    	if (TextUtils.isEmpty(workflowId) || workflows.containsKey(workflowId) == false){
    		return null;
		}
		return workflows.get(workflowId);
	}

}
