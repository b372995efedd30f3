/*
 * Tests the two workflow DSLs bundled as assets under dsl/. The graph DSL parses into a repo of
 * named workflows. There the pages are vertices, and an action name chooses the edge to the next
 * page. The linked-list DSL parses into a chain of pages read from its first link. Both tests
 * check the parsed page URLs against the PageUrlConstants values.
 */
package com.taobao.taopai.business.bizrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.taobao.taopai.business.bizrouter.grap.Graph;
import com.taobao.taopai.business.bizrouter.grap.Workflow;
import com.taobao.taopai.business.bizrouter.grap.WorkflowNode;
import com.taobao.taopai.business.bizrouter.grap.WorkflowParser;
import com.taobao.taopai.business.bizrouter.grap.WorkflowRepo;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.tixel.android.res.AssetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkflowDslTest {

    private static String asset(String name) throws Exception {
        // Reads from the app's bundled assets, so the tests parse the same DSL files the app
        // ships.
        return AssetUtil.readAsString(RuntimeEnvironment.getApplication().getAssets(), "dsl/" + name);
    }

    @Test
    public void graphDslParsesIntoPagesAndActions() throws Exception {
        WorkflowRepo repo = new WorkflowParser().parseWorkflows(asset("workflow_graph_default.json"));
        Workflow flow = repo.findWorkflow("defaultpublish");
        assertNotNull(flow);
        // the entry page is the vertex after "start"
        Graph.Vertex<WorkflowNode> record = flow.getSecond();
        assertEquals("record", record.name);
        assertEquals(PageUrlConstants.socialRecordRefactorUrl, record.data.pageUrl);
        // an action name picks the edge; "" takes the first one
        Graph.Vertex<WorkflowNode> edit = flow.findNext(record, "videoEdit");
        assertEquals(PageUrlConstants.socialPreviewUrl, edit.data.pageUrl);
        // "merge" follows the preview page on its first edge, as the empty action name selects.
        assertEquals("merge", flow.findNext(edit, "").name);
        assertEquals(PageUrlConstants.newImageEditUrl, flow.findNext(record, "imageEdit").data.pageUrl);
        // The edge between musicChoose and videoEdit is of the kind "unWind".
        assertEquals("unWind", flow.getActionKind("musicChoose", "videoEdit"));
        // The older workflow sends the same imageEdit action to the fallback editor; the record
        // vertex from the default flow is used as the lookup key here.
        assertEquals(PageUrlConstants.imageEditFallbackUrl,
                repo.findWorkflow("olddefaultpublish").findNext(record, "imageEdit").data.pageUrl);
        // An unknown workflow name gives null, not an exception.
        assertNull(repo.findWorkflow("unknown"));
    }

    @Test
    public void listDslParsesIntoLinkedPages() throws Exception {
        com.taobao.taopai.business.bizrouter.linkList.WorkflowRepo repo =
                new com.taobao.taopai.business.bizrouter.linkList.WorkflowParser().parseWorkflows(asset("taopai_workflow_default.json"));
        com.taobao.taopai.business.bizrouter.linkList.Workflow flow = repo.getWorkflow("degrade");
        // peekLink is the first page of the "degrade" chain, and next() walks one link further.
        assertEquals(PageUrlConstants.socialRecordUrl, flow.peekLink().data.pageUrl);
        assertEquals(PageUrlConstants.socialPreviewUrl, flow.peekLink().next().data.pageUrl);
        // The chain ends on a link whose pageUrl is the literal "end", not a page URL.
        assertEquals("end", flow.getLastLink().data.pageUrl);
        assertEquals("record", flow.getStartNode().pageName);
    }
}
