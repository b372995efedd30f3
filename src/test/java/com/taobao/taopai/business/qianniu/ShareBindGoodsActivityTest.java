/*
 * Tests the goods list of ShareBindGoodsActivity against one rewritable mtop answer file. Each
 * answer lists goods with an id, a title and a category, plus a hasNext flag. waitFor blocks until
 * the gateway has answered enough requests, then drains the main looper so the list updates. One
 * test pages forward to the end; the other refreshes into an empty result.
 */
package com.taobao.taopai.business.qianniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.qianniu.view.IRecyclerView;
import com.taobao.taopai.business.qianniu.view.LoadMoreFooterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class ShareBindGoodsActivityTest {

    /**
     * Path of the goods.list answer file; each test sets it, and answer() rewrites it between
     * requests.
     */
    private File answer;

    /**
     * Writes the page as {"data": {"data": [...], "hasNext": ...}}, inserting a comma before every
     * item after the first.
     */
    private void answer(boolean hasNext, String... ids) throws Exception {
        StringBuilder items = new StringBuilder();
        for (String id : ids) {
            items.append(items.length() == 0 ? "" : ",").append("{\"itemId\": \"").append(id)
                    .append("\", \"title\": \"宝贝").append(id).append("\", \"category\": \"女装\"}");
        }
        Files.write(answer.toPath(), ("{\"data\": {\"data\": [" + items + "], \"hasNext\": " + hasNext + "}}").getBytes("UTF-8"));
    }

    /**
     * Polls for at most about 3 s until the gateway's answered count reaches the target, then
     * sleeps 50 ms and drains the main looper.
     */
    private void waitFor(int requests) throws InterruptedException {
        for (int i = 0; i < 300 && LocalGateway.getAnswered().size() < requests; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGoodsListLoadsItsFirstPageThenTheNextUntilTheEnd() throws Exception {
        File dir = Files.createTempDirectory("answers").toFile();
        answer = new File(dir, "mtop.taopai.qianniu.goods.list@1.0.json");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, dir.getPath());
        answer(true, "1", "2");

        ActivityController<ShareBindGoodsActivity> controller = Robolectric.buildActivity(ShareBindGoodsActivity.class).setup();
        waitFor(1);
        ShareBindGoodsActivity activity = controller.get();
        IRecyclerView list = activity.findViewById(R.id.rv_taopai_goods_decoration_goods_goods_list);
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        // Two goods plus three adapter items that are not goods.
        assertEquals(2 + 3, list.getAdapter().getItemCount());

        answer(false, "3");
        // Calls the load-more path directly with the next answer already in place.
        activity.onLoadMore();
        waitFor(2);

        assertEquals(3 + 3, list.getAdapter().getItemCount());
        // hasNext false puts the footer in THE_END.
        assertEquals(LoadMoreFooterView.Status.THE_END, footer.getStatus());
        MtopRequest second = LocalGateway.getAnswered().get(1);
        // The second request asks for page 2.
        assertTrue(second.getData().contains("\"pageIndex\":2"));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_taopai_goods_list_request_error).getVisibility());
    }

    @Test
    public void refreshWithNoGoodsEmptiesTheList() throws Exception {
        File dir = Files.createTempDirectory("answers").toFile();
        answer = new File(dir, "mtop.taopai.qianniu.goods.list@1.0.json");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, dir.getPath());
        answer(true, "1", "2");
        // Counts from the requests already answered, so the waits below are relative to this test.
        int before = LocalGateway.getAnswered().size();

        ActivityController<ShareBindGoodsActivity> controller = Robolectric.buildActivity(ShareBindGoodsActivity.class).setup();
        waitFor(before + 1);
        ShareBindGoodsActivity activity = controller.get();
        IRecyclerView list = activity.findViewById(R.id.rv_taopai_goods_decoration_goods_goods_list);
        assertEquals(2 + 3, list.getAdapter().getItemCount());

        answer(false);
        activity.onRefresh();
        waitFor(before + 2);

        // A refresh with no goods shows the request-error layout and leaves only the three
        // non-goods items.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_taopai_goods_list_request_error).getVisibility());
        assertEquals(0 + 3, list.getAdapter().getItemCount());
    }
}
