/*
 * Hosts a Weex page where the user picks a question-and-answer entry, and hands the choice back to
 * the caller as a QNAModel under the "qna_info" extra. onCreate resolves the page URL, installs
 * jsCallback and creates the Weex fragment with JSON init data from getInitData, which also caches
 * the incoming model in qnaModel. jsFinished, given a non-empty params map, overwrites qnaModel
 * and finishes. jsBack and the hardware back key return qnaModel as it stands. Page pause and
 * resume are reported to QuestionPageTracker.
 */
package com.taobao.taopai.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.aliweex.bundle.WeexPageFragment;
import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.ut.QuestionPageTracker;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.ToastUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TPQNAActivity extends ShareBaseActivity {
    /**
     * Fallback page, used when OrangeUtil.getQnaPageUrl returns null or an empty string.
     */
    private static final String DEFAULT_URL =
            "http://market.shop.example/app/video-gohi/pages/questions?wh_weex=true";

    public static final String K_BIZ_TYPE = "bizType";

    public static final String K_QNA_ID = "id";
    public static final String K_QNA_TITLE = "title";

    private WeexPageFragment weexFragment;
    /**
     * Holds the selection: first read from the launching intent, then possibly replaced in
     * jsFinished, and put into each result intent this activity sets.
     */
    private QNAModel qnaModel;

    /**
     * Serializable so it can travel as an intent extra in both directions under the same
     * "qna_info" key.
     */
    public static class QNAModel implements Serializable {
        public String id;
        public String title;
    }

    /**
     * Lets a caller read the result intent; returns null when the intent has no "qna_info" extra.
     */
    public static QNAModel getQnaModel(Intent intent) {
        return (QNAModel) intent.getSerializableExtra("qna_info");
    }

    /**
     * Builds the page's init JSON, e.g. {"bizType":"guang","id":"7","title":"Size?"} for an
     * incoming model with id 7. id and title are added only when the title is non-empty, so a
     * model with an id but an empty title sends just bizType.
     */
    private String getInitData() {
        Map<String, String> data = new HashMap<>();
        data.put("bizType", "guang");
        qnaModel = (QNAModel) getIntent().getSerializableExtra("qna_info");
        if (qnaModel != null && !TextUtils.isEmpty(qnaModel.title)) {
            data.put("id", qnaModel.id);
            data.put("title", qnaModel.title);
        }
        return JSON.toJSONString(data);
    }

    /**
     * Finishes with RESULT_OK and the current qnaModel, which is null if none came in and none was
     * chosen.
     */
    private void processBack() {
        Intent intent = new Intent();
        intent.putExtra("qna_info", qnaModel);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taopai_qna_activity);

        String url = OrangeUtil.getQnaPageUrl();
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_URL;
        }

        // Assigned before the fragment is created, so the page has a callback from its first load.
        jsCallback = new JsFinishedCallback() {
            @Override public void jsBack() {
                processBack();
            }

            @Override public void jsFinished(Map<String, String> params) {
                // A null or empty map counts as no selection: a toast is shown and the activity
                // stays open.
                if (params != null && !params.isEmpty()) {
                    Intent intent = new Intent();
                    if (qnaModel == null) {
                        qnaModel = new QNAModel();
                    }
                    // A non-empty id records the chosen entry; otherwise the model becomes id "-1"
                    // with an empty title, so the caller still gets a RESULT_OK with a model.
                    if (!TextUtils.isEmpty(params.get(K_QNA_ID))) {
                        qnaModel.id = params.get(K_QNA_ID);
                        qnaModel.title = params.get(K_QNA_TITLE);
                    } else {
                        qnaModel.id = "-1";
                        qnaModel.title = "";
                    }
                    intent.putExtra("qna_info", qnaModel);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.toastShow(TPQNAActivity.this, getResources().getString(R.string.tp_gohi_link_item_no_result));
                }
            }
        };
        // Passes the resolved URL for both URL arguments, the JSON from getInitData as init data,
        // and R.id.fl_weex_root as the container.
        weexFragment = (WeexPageFragment) WeexPageFragment.newInstanceWithUrl(
                this,
                WeexPageFragment.class,
                url,
                url,
                null,
                getInitData(),
                R.id.fl_weex_root);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the activity finishes through processBack with RESULT_OK and
        // the model, instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            processBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override protected void onPause() {
        super.onPause();
        QuestionPageTracker.TRACKER.onActivityPause(this);
    }

    @Override protected void onResume() {
        super.onResume();
        QuestionPageTracker.TRACKER.onActivityResume(this, null);
    }
}
