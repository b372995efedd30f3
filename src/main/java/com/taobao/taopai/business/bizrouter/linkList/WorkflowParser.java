/*
 * Resolves page names to page URLs and back, and turns a JSON task flow into workflows stored in a
 * WorkflowRepo. Two static maps are seeded with built-in pages and extended by registerPage. The
 * constructor calls registerPage for each entry from OrangeUtil.getWorkflowParsers(), so every
 * instance and the static getters share the same lookups. parseWorkflows parses the JSON into a
 * WorkflowGroupModel. fillRepo then builds one Workflow per model by splitting each path entry
 * into a from page and a to page and resolving both names to URLs.
 */
package com.taobao.taopai.business.bizrouter.linkList;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.taobao.taopai.business.bizrouter.linkList.model.WorkflowGroupModel;
import com.taobao.taopai.business.bizrouter.linkList.model.WorkflowModel;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;

import java.util.HashMap;
import java.util.List;

public class WorkflowParser {
    /**
     * Maps a page name to its URL; an unknown name resolves to an empty string through
     * getUrlByName and toPageUrl.
     */
    private static HashMap<String, String> urlByName = new HashMap<>(32);
    /**
     * Maps a URL back to its page name and is written alongside urlByName by registerPage; if a
     * name is registered again with a new URL, the old URL key stays here and still maps to that
     * name.
     */
    private static HashMap<String, String> nameByUrl = new HashMap<>(32);

    static {
        // "start" and "end" map to themselves, so path endpoints with these names get a non-empty
        // pageUrl without being registered.
        urlByName.put("start", "start");
        urlByName.put("end", "end");
        urlByName.put("testoutput", PageUrlConstants.testOutputUrl);
        urlByName.put("record", PageUrlConstants.socialRecordUrl);
        urlByName.put("recordrefactor", PageUrlConstants.socialRecordRefactorUrl);
        urlByName.put("tprecord", PageUrlConstants.recordUrl);
        urlByName.put("preview", PageUrlConstants.socialPreviewUrl);
        urlByName.put("previewrefactor", PageUrlConstants.socialPreviewRefactorUrl);
        urlByName.put("edit", PageUrlConstants.videoEditUrl);
        urlByName.put("publish", PageUrlConstants.publishUrl);
        urlByName.put("merge", PageUrlConstants.mergeVideoUrl);
        urlByName.put("upload", PageUrlConstants.uploadManagerUrl);

        nameByUrl.put("start", "start");
        nameByUrl.put("end", "end");
        nameByUrl.put(PageUrlConstants.testOutputUrl, "testoutput");
        nameByUrl.put(PageUrlConstants.socialRecordUrl, "record");
        nameByUrl.put(PageUrlConstants.socialRecordRefactorUrl, "recordrefactor");
        nameByUrl.put(PageUrlConstants.recordUrl, "tprecord");
        nameByUrl.put(PageUrlConstants.socialPreviewUrl, "preview");
        nameByUrl.put(PageUrlConstants.socialPreviewRefactorUrl, "previewrefactor");
        nameByUrl.put(PageUrlConstants.videoEditUrl, "edit");
        nameByUrl.put(PageUrlConstants.publishUrl, "publish");
        nameByUrl.put(PageUrlConstants.mergeVideoUrl, "merge");
        nameByUrl.put(PageUrlConstants.uploadManagerUrl, "upload");
    }

    /**
     * Name and URL pair read from configuration by the constructor; registerPage drops an entry
     * whose page or url is empty.
     */
    static public class Parser {
        String page;
        String url;

        public String getPage() {
            return page;
        }

        public String getUrl() {
            return url;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * A null list and null entries are skipped; because the maps are static, pages registered here
     * stay visible to later instances.
     */
    public WorkflowParser() {
        List<Parser> parsers = OrangeUtil.getWorkflowParsers();
        if (parsers != null) {
            for (Parser parser : parsers) {
                if (parser == null) {
                    continue;
                }
                registerPage(parser.page, parser.url);
            }
        }
    }

    /**
     * Adds one Workflow per model to repo.workflows, keyed by sceneName; a later model with the
     * same sceneName replaces the earlier one.
     */
    private void fillRepo(WorkflowGroupModel groupModel, WorkflowRepo repo) {
        if (groupModel == null || repo == null || groupModel.workflows.size() == 0) {
            return;
        }
        for (WorkflowModel workflowModel : groupModel.workflows) {
            Workflow.Builder builder = new Workflow.Builder();
            for (String path : workflowModel.path) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // each path entry is "fromPage_toPage"
                String[] pathArr = path.split("_");
                // Only the first two parts are used, so "record_edit_x" links record to edit,
                // while "record" (one part) or "_edit" (empty first part) is skipped. A name with
                // no registered URL still becomes a node, with pageUrl "".
                if (pathArr.length >= 2 && !TextUtils.isEmpty(pathArr[0]) && !TextUtils.isEmpty(pathArr[1])) {
                    WorkflowNode fromeNode = new WorkflowNode();
                    fromeNode.pageUrl = toPageUrl(pathArr[0]);
                    fromeNode.pageName = pathArr[0];

                    WorkflowNode toNode = new WorkflowNode();
                    toNode.pageUrl = toPageUrl(pathArr[1]);
                    toNode.pageName = pathArr[1];
                    builder.addPath(fromeNode, toNode);
                }
            }
            // Built and stored even when none of the path entries was valid.
            Workflow workflow = builder.build();
            repo.workflows.put(workflowModel.sceneName, workflow);
        }
    }

    public static void registerPage(String page, String url) {
        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(url)) {
            return;
        }
        urlByName.put(page, url);
        nameByUrl.put(url, page);
    }

    public static String getUrlByName(String name) {
        String url = urlByName.get(name);
        return url != null ? url : "";
    }

    public static String getNameByUrl(String url) {
        String name = nameByUrl.get(url);
        return name != null ? name : "";
    }

    private String toPageUrl(String page) {
        if (TextUtils.isEmpty(page)) {
            return "";
        } else {
            String pageUrl = urlByName.get(page);
            return pageUrl != null ? pageUrl : "";
        }
    }

    /**
     * Fills proposedRepo when one is given, so several task flows can accumulate in one repo;
     * otherwise a new repo is used. A JSONException from parsing is printed, and the repo is
     * returned without this flow's workflows.
     */
    public WorkflowRepo parseWorkflows(WorkflowRepo proposedRepo, String taskFlow) {
        WorkflowRepo repo = proposedRepo = (proposedRepo != null ? proposedRepo : new WorkflowRepo());

        WorkflowGroupModel groupModel = null;
        try {
            groupModel = JSON.parseObject(taskFlow, WorkflowGroupModel.class);
            fillRepo(groupModel, repo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return repo;
    }

    public WorkflowRepo parseWorkflows(String taskFlow) {
        return parseWorkflows(null, taskFlow);
    }
}
