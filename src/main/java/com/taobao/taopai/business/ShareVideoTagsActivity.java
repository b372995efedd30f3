/*
 * Shows a page where the user picks tags from server-supplied groups and returns the picks to the
 * caller. onCreate reads previously chosen tags from the launching intent, shows progress, and
 * requests tags using query parameters parsed from the intent's "URL" extra. The result reaches
 * onTagsLoaded, which builds one TagGroupView per group, or closes the page on an error or an
 * empty result. Each group view reports changes to onTagChange, which keeps selectedTags and
 * enables confirm only when the number of selections equals the number of groups. Confirm returns
 * the list under "video_selected_tags" with RESULT_OK, and onDestroy disposes the pending request.
 */
package com.taobao.taopai.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taobao.taopai.business.bean.share.TagResultModel;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.ut.VideoTagPageTracker;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.UriSupport;
import com.taobao.taopai.business.view.share.TagGroupView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Map;

public class ShareVideoTagsActivity extends ShareBaseActivity implements TagGroupView.OnGroupTagChangeListener {
    /**
     * Selections reported by the group views; onTagChange keeps duplicates out, so its size can be
     * compared against the number of groups.
     */
    private ArrayList<TagGroupView.GroupTags> selectedTags = new ArrayList();
    private DataService dataService;
    private LinearLayout groupContainer;
    private Button confirmButton;
    private TagResultModel tagResultModel;
    /**
     * Pending tag request, kept so onDestroy can dispose it and no result is delivered to a
     * destroyed activity.
     */
    private Disposable subscription;
    private static final String EXTRA_KEY_SHARE_OLD_TAGS = "taopai_share_old_tags";
    /**
     * Tags from an earlier visit, handed to each group view together with its group data; stays
     * null when the intent carried none.
     */
    private ArrayList<TagGroupView.GroupTags> oldTags;

    public ShareVideoTagsActivity() {
    }

    /**
     * Receives the single-shot request outcome; exactly one of the two arguments is expected to
     * carry information.
     */
    final void onTagsLoaded(TagResultModel tagResultModel, Throwable throwable) {
        this.showGroups(tagResultModel, throwable);
    }

    private void showGroups(TagResultModel result, Throwable throwable) {
        // Progress is dismissed first so that it goes away on every outcome, including the early
        // finish paths.
        this.dismissProgress();
        // An error or a model without groups closes the page without calling setResult.
        if (throwable != null) {
            this.finish();
        } else if (result != null && result.getGroups() != null && result.getGroups().size() != 0) {
            this.tagResultModel = result;

            for(int i = 0; i < this.tagResultModel.getGroups().size(); ++i) {
                TagGroupView tagGroupView = new TagGroupView(this);
                tagGroupView.setOnGroupTagChangeListener(this);
                tagGroupView.setData((TagResultModel.GroupBean)this.tagResultModel.getGroups().get(i), this.oldTags);
                this.groupContainer.addView(tagGroupView);
            }

            // The listener is attached only once groups exist; the button itself stays disabled
            // from onCreate until onTagChange enables it.
            this.confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tracks the number of groups shown, or 0 when the model is missing.
                    TPUTUtil.VideoTag.trackLabelSure(ShareVideoTagsActivity.this.tagResultModel != null && ShareVideoTagsActivity.this.tagResultModel.getGroups() != null ? ShareVideoTagsActivity.this.tagResultModel.getGroups().size() : 0);
                    Intent intent = new Intent();
                    if (ShareVideoTagsActivity.this.selectedTags != null) {
                        intent.putParcelableArrayListExtra("video_selected_tags", ShareVideoTagsActivity.this.selectedTags);
                    }

                    // The list holds whatever was selected when confirm was pressed.
                    ShareVideoTagsActivity.this.setResult(RESULT_OK, intent);
                    ShareVideoTagsActivity.this.finish();
                }
            });
        } else {
            this.finish();
        }

    }

    protected void onPause() {
        VideoTagPageTracker.TRACKER.onActivityPause(this);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        VideoTagPageTracker.TRACKER.onActivityResume(this, (TaopaiParams)null);
    }

    protected void onDestroy() {
        if (this.subscription != null) {
            this.subscription.dispose();
            this.subscription = null;
        }
        super.onDestroy();
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dataService = DataService.getInstance(this);
        this.setContentView(R.layout.taopai_activity_share_video_tags);
        this.initToolbar(R.id.toolbar_taopai_share_video_tags, R.id.toolbar_taopai_share_video_tags_title, "\u9009\u62e9\u4ee5\u4e0b\u5206\u7c7b\u7684\u6807\u7b7e");
        this.groupContainer = (LinearLayout)this.findViewById(R.id.ll_taopai_share_group_tags_container);
        this.confirmButton = (Button)this.findViewById(R.id.btn_taopai_share_confirm_tags);
        // Disabled until the selection count reaches the group count; see onTagChange.
        this.confirmButton.setEnabled(false);
        if (this.getIntent() != null && this.getIntent().getSerializableExtra("taopai_share_old_tags") != null) {
            this.oldTags = this.getIntent().getParcelableArrayListExtra("taopai_share_old_tags");
        }

        this.showProgress();
        if (this.getIntent().getExtras() != null) {
            // The "URL" extra, or an empty string when it is absent, is used only for its query
            // parameters, which become the request parameters.
            Map<String, String> map = UriSupport.parseQueryParams(Uri.parse(this.getIntent().getExtras().getString("URL", "")));
            this.subscription = this.dataService.requestTagResult(map).subscribe((result, error) -> this.onTagsLoaded(result, error));
        }
    }

    public void onTagChange(TagGroupView.GroupTags tag, boolean check) {
        // Checking a tag already held, or unchecking one not held, changes nothing and returns
        // early, which keeps the list free of duplicates.
        if (check && this.selectedTags.contains(tag) || !check && !this.selectedTags.contains(tag)) {
            return;
        }

        if (check) {
            this.selectedTags.add(tag);
        } else {
            this.selectedTags.remove(tag);
        }

        boolean enable = false;
        // Example: with 3 groups, a third selection makes the size 3 and enables confirm;
        // unchecking any of them drops it to 2 and disables it again.
        if (this.selectedTags.size() == this.tagResultModel.getGroups().size()) {
            enable = true;
        }

        this.confirmButton.setEnabled(enable);
    }
}
