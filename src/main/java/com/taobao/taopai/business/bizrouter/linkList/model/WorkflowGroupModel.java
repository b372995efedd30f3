package com.taobao.taopai.business.bizrouter.linkList.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list workflow DSL file: {"workflows": [...]}.
 */
public class WorkflowGroupModel {
    public List<WorkflowModel> workflows = new ArrayList<>();
}
