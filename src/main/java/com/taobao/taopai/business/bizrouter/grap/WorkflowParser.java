/*
 * Turns a JSON workflow description into a WorkflowRepo of built Workflow graphs, and keeps a
 * two-way static registry between page names and page URLs. parseWorkflows deserializes the JSON.
 * buildWorkflows then walks each workflow's pages and actions to gather nodes and edges, builds a
 * Workflow, and stores it under its id. The lookup methods read the shared maps and return an
 * empty string instead of null.
 */
package com.taobao.taopai.business.bizrouter.grap;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.bizrouter.grap.model.WorkFlowData;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class WorkflowParser {

	/**
	 * These maps are static and shared by every instance, and each is kept as the inverse of the
	 * other. A name added to one needs its URL added to the other.
	 */
	private static HashMap<String, String> nameToUrl = new HashMap<>(32);
	private static HashMap<String, String> urlToName = new HashMap<>(32);

	static {
		// The start and end markers map to themselves in both directions.
		nameToUrl.put("start", "start");
		nameToUrl.put("end", "end");
		nameToUrl.put("record", PageUrlConstants.socialRecordRefactorUrl);
		nameToUrl.put("videoPicker", PageUrlConstants.selectUrl);
		nameToUrl.put("imagePicker", PageUrlConstants.imageGalleryUrl);
		nameToUrl.put("videoEdit", PageUrlConstants.socialPreviewUrl);
		nameToUrl.put("imageEditNew", PageUrlConstants.newImageEditUrl);
		nameToUrl.put("imageEditOld", PageUrlConstants.imageEditFallbackUrl);
		nameToUrl.put("videoPreview", PageUrlConstants.livePreviewUrl);
		nameToUrl.put("musicChoose", PageUrlConstants.musicUrl);
		nameToUrl.put("musicDetail", PageUrlConstants.otherMusicUrl);
		nameToUrl.put("clipLocal", PageUrlConstants.clipUrl);
		nameToUrl.put("imagePreview", PageUrlConstants.imagePreviewUrl);
		nameToUrl.put("merge", PageUrlConstants.mergeUrl);
		nameToUrl.put("templateLocal", PageUrlConstants.templateLocalUrl);
		nameToUrl.put("templateEdit", PageUrlConstants.templateEditUrl);
		nameToUrl.put("videoCover", PageUrlConstants.videoCoverUrl);
		urlToName.put("start", "start");
		urlToName.put("end", "end");
		urlToName.put(PageUrlConstants.socialRecordRefactorUrl, "record");
		urlToName.put(PageUrlConstants.selectUrl, "videoPicker");
		urlToName.put(PageUrlConstants.imageGalleryUrl, "imagePicker");
		urlToName.put(PageUrlConstants.socialPreviewUrl, "videoEdit");
		urlToName.put(PageUrlConstants.newImageEditUrl, "imageEditNew");
		urlToName.put(PageUrlConstants.imageEditFallbackUrl, "imageEditOld");
		urlToName.put(PageUrlConstants.livePreviewUrl, "videoPreview");
		urlToName.put(PageUrlConstants.musicUrl, "musicChoose");
		urlToName.put(PageUrlConstants.otherMusicUrl, "musicDetail");
		urlToName.put(PageUrlConstants.clipUrl, "clipLocal");
		urlToName.put(PageUrlConstants.imagePreviewUrl, "imagePreview");
		urlToName.put(PageUrlConstants.mergeUrl, "merge");
		urlToName.put(PageUrlConstants.templateLocalUrl, "templateLocal");
		urlToName.put(PageUrlConstants.templateEditUrl, "templateEdit");
		urlToName.put(PageUrlConstants.videoCoverUrl, "videoCover");

		// These pairs go through registerPageMapping, which writes both maps at once and skips an
		// empty name or URL.
		registerPageMapping("flatRecord", PageUrlConstants.flatRecordUrl);
		registerPageMapping("relatedGoods", PageUrlConstants.relatedGoodsUrl);
	}

    private void buildWorkflows(WorkFlowData data, WorkflowRepo repo) {

    	// Null data, a null repo or an empty workflow list leaves the repo unchanged.
    	if (data == null || repo == null || data.getWorkflows() == null || data.getWorkflows().size() == 0){
    		return;
		}

        for (WorkFlowData.WorkflowsBean workflow : data.getWorkflows()) {
            Workflow.Builder builder = new Workflow.Builder();
            // Insertion-ordered set, so a page that is both listed and used as a destination is
            // kept once, in first-seen order.
            HashSet<String> pages = new LinkedHashSet<String>();
            List<String[]> edges = new ArrayList<String[]>();
            for (WorkFlowData.WorkflowsBean.PagesBean page : workflow.getPages()) {
                pages.add(page.getName());
                for (WorkFlowData.WorkflowsBean.PagesBean.ActionsBean action : page.getActions()) {
                    pages.add(action.getDestination());
                    // Each action becomes a from, to, action-name triple. For example, page record
                    // with action next to videoEdit gives {record, videoEdit, next} and adds
                    // videoEdit to pages even if it is never declared.
                    edges.add(new String[]{
                            page.getName(),
                            action.getDestination(),
                            action.getName()
                    });
                }
            }
            builder.addPages(pages);
            builder.addEdges(edges);
			Workflow w = builder.build();
			w.setData(workflow);
			// Workflows sharing an id overwrite each other, so the last one in the list wins.
			repo.workflows.put(workflow.getId(), w);

        }
    }

	public static void registerPageMapping(String pageName, String pageUrl){
    	if (TextUtils.isEmpty(pageName) == false && TextUtils.isEmpty(pageUrl) == false){
    		nameToUrl.put(pageName, pageUrl);
    		urlToName.put(pageUrl, pageName);
		}
	}

    public static String getPageUrl(String page){
    	String url = nameToUrl.get(page);
    	return url == null ? "" : url;
	}

	/**
	 * This reads the URL-to-name map, so it takes a URL and returns its page name, or an empty
	 * string when the URL is unregistered.
	 */
	public static String resolvePageUrl(String page){
		String name = urlToName.get(page);
		return name == null ? "" : name;
	}

	/**
	 * Gives the same result as getPageUrl, but a null or empty name returns an empty string before
	 * any lookup.
	 */
	public static String getPageUrlOrEmpty(String pageName){
    	if (TextUtils.isEmpty(pageName)){
    		return "";
		}
    	String url = nameToUrl.get(pageName);
    	if (url == null){
    		return "";
		}
    	return url;
	}

	/**
	 * Always returns a new repo, which holds no workflows when parsing yields null data or an
	 * empty list.
	 */
	public WorkflowRepo parseWorkflows(String json) {
		WorkflowRepo workflowRepo = new WorkflowRepo();
		Log.e("jdoe", "parse------>" + json);
		WorkFlowData workFlowData = JSON.parseObject(json, WorkFlowData.class);
		buildWorkflows(workFlowData, workflowRepo);
		return workflowRepo;
	}

}
