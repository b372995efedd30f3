/*
 * Renders one tag group as a vertical stack: a title row, rows of at most four tag chips, and a
 * one-pixel divider. setData rebuilds the whole view from a GroupBean. It then restores an earlier
 * selection by simulating a click on the first chip that matches a given GroupTags. Chips act as
 * single-select within the group, and each state change is reported to OnGroupTagChangeListener as
 * a GroupTags value. GroupTags is Parcelable, and its equals and hashCode use only the group id
 * and tag id.
 */
package com.taobao.taopai.business.view.share;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bean.share.TagResultModel.GroupBean;
import com.taobao.taopai.utils.TPViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TagGroupView extends LinearLayout {
    private GroupBean mGroupBean;
    private TextView mTagTitleView;
    private TextView mTagSubtitleView;
    /**
     * Chip views of the current group in creation order. The click handler walks this list to
     * deselect the other chips, and setData walks it to restore a selection. It is cleared
     * whenever the view is rebuilt.
     */
    private List<TextView> mCurrentGroupTagItemViews = new ArrayList<>();

    /**
     * Chip i goes into row i / 4 at column i % 4. For example, chip 5 lands in the second row at
     * column 1.
     */
    private final int TAGS_COUNT_SINGLE_LINE = 4;
    private OnGroupTagChangeListener mOnGroupTagChangeListener;

    public TagGroupView(Context context) {
        super(context);
        init(context);
    }

    public TagGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Creates a fresh full-width horizontal row. Each filled row is handed to this view, so every
     * row needs a new instance.
     */
    @NonNull
    private LinearLayout getLineLayout() {
        LinearLayout lineLayout = new LinearLayout(getContext());
        lineLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        return lineLayout;
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
    }

    /**
     * Replaces any previous content. With a null group or null/empty tags the view stays empty,
     * with no title and no divider. groupTagsList may be null, in which case nothing is
     * preselected.
     */
    public void setData(GroupBean groupBean, ArrayList<GroupTags> groupTagsList) {
        mGroupBean = groupBean;

        // Clearing the chip list together with the views keeps stale chips from being deselected
        // or matched later.
        if (getChildCount() > 0) {
            mCurrentGroupTagItemViews.clear();
            removeAllViews();
        }

        if (mGroupBean == null || mGroupBean.getTags() == null || mGroupBean.getTags().isEmpty()) {
            return;
        }
        // Passing this as root attaches the title layout directly to this view. The returned view
        // is this view, so the lookups below search the whole group.
        View titleLayout = View.inflate(getContext(), R.layout.taopai_view_share_tag_item_title,
                this);
        mTagTitleView = titleLayout.findViewById(R.id.taopai_share_tags_group_title);
        mTagSubtitleView = titleLayout.findViewById(R.id.taopai_share_tags_group_subtitle);
        mTagTitleView.setText(groupBean.getCategoryName());
        mTagSubtitleView.setText("必选一项");

        final int tagCount = groupBean.getTags().size();

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        LinearLayout lineLayout = getLineLayout();
        for (int i = 0; i < tagCount; i++) {
            final GroupBean.TagsBean tagBean = groupBean.getTags().get(i);
            // Column of this chip within its row; 0 marks the first chip of a row.
            int index = i % TAGS_COUNT_SINGLE_LINE;
            final TextView tagView = (TextView) inflater.inflate(
                    R.layout.taopai_item_share_tag, lineLayout, false);
            tagView.setTag(tagBean);
            tagView.setText(tagBean.getName());
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles first and then reports based on the new state. A second click on an
                    // active chip therefore deselects it.
                    tagView.setActivated(!tagView.isActivated());
                    GroupTags changedGroupTags = new GroupTags(mGroupBean.getCategoryId(),
                            mGroupBean.getCategoryName(),
                            tagBean.getTagId(),
                            tagBean.getName());
                    // On deactivation only the clicked chip is reported, with false.
                    if (!tagView.isActivated()) {
                        if (mOnGroupTagChangeListener != null) {
                            mOnGroupTagChangeListener.onTagChange(changedGroupTags, false);
                        }
                    } else {

                        //单选
                        for (TextView eachTagItemView : mCurrentGroupTagItemViews) {
                            // Every other chip is deactivated and reported as deselected, whether
                            // or not it was active. The listener can therefore receive false for
                            // tags that were never selected.
                            if (tagView != eachTagItemView) {
                                eachTagItemView.setActivated(false);
                                GroupBean.TagsBean tags = (GroupBean.TagsBean) eachTagItemView.getTag();
                                if (tags != null && mOnGroupTagChangeListener != null) {
                                    GroupTags groupTags = new GroupTags(mGroupBean.getCategoryId(),
                                            mGroupBean.getCategoryName(),
                                            tags.getTagId(),
                                            tags.getName());
                                    mOnGroupTagChangeListener.onTagChange(groupTags, false);
                                }
                            }

                        }
                        // The new selection is reported after all the deselections, so the
                        // listener sees the false events before the true one.
                        if (mOnGroupTagChangeListener != null) {
                            mOnGroupTagChangeListener.onTagChange(changedGroupTags, true);
                        }
                    }
                }
            });
            //修复每个选项 第一个item左边多出的边距
            if (index == 0) {
                ((ViewGroup.MarginLayoutParams) tagView.getLayoutParams()).leftMargin = 0;
            }

            lineLayout.addView(tagView);
            mCurrentGroupTagItemViews.add(tagView);
            // A row is closed when it holds four chips or the last tag is reached. For 6 tags, the
            // first row closes at i = 3 with four chips and the second at i = 5 with two. The
            // fresh row created after the last tag is never added.
            if (index == TAGS_COUNT_SINGLE_LINE - 1 || i == tagCount - 1) {
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // 15dp gap below each row, converted to pixels for the current density.
                layoutParams.bottomMargin = TPViewUtil.dip2px(getContext(), 15);
                addView(lineLayout, layoutParams);
                lineLayout = getLineLayout();
            }
        }

        // Restoring uses performClick, so the listener is also told that the restored tag is
        // selected. Only the first match is applied: the outer loop stops once any chip matches.
        if (groupTagsList != null) {
            for (GroupTags groupTags : groupTagsList) {
                boolean canBreak = false;
                for (TextView tagView : mCurrentGroupTagItemViews) {
                    GroupBean.TagsBean tags = (GroupBean.TagsBean) tagView.getTag();
                    // A chip matches only when all four fields agree. TextUtils.equals treats two
                    // nulls as equal, so a null id on both sides still counts as a match.
                    if (groupTags != null && TextUtils.equals(mGroupBean.getCategoryId(),
                            groupTags.groupId)
                            && TextUtils.equals(mGroupBean.getCategoryName(),
                            groupTags.groupName)
                            && TextUtils.equals(tags.getTagId(), groupTags.tagId)
                            && TextUtils.equals(tags.getName(), groupTags.tagName)) {
                        tagView.performClick();
                        canBreak = true;
                        break;
                    }
                }
                if (canBreak) {
                    break;
                }
            }
        }
        // The divider is added last, below all tag rows.
        addView(createDividerLine());
    }

    private View createDividerLine() {
        View v = new View(getContext());
        // Full width, one pixel high.
        v.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        v.setBackgroundResource(R.color.taopai_white_10percent);
        return v;
    }

    public void setOnGroupTagChangeListener(OnGroupTagChangeListener onGroupTagChangeListener) {
        this.mOnGroupTagChangeListener = onGroupTagChangeListener;
    }

    public interface OnGroupTagChangeListener {
        /**
         * isTagSelected is true when the tag was just activated and false when it was deactivated.
         */
        void onTagChange(GroupTags changedGroupTags, boolean isTagSelected);
    }

    /**
     * Immutable value naming one selected tag and its group, built by TagGroupView for listener
     * callbacks and compared against in setData.
     */
    public static class GroupTags implements Parcelable {
        public final String groupId;
        public final String groupName;
        public final String tagId;
        public final String tagName;

        public GroupTags(String groupId, String groupName, String tagId, String tagName) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.tagId = tagId;
            this.tagName = tagName;
        }

        /**
         * Reads the four strings in the same order writeToParcel writes them; the two must stay in
         * step.
         */
        protected GroupTags(Parcel in) {
            groupId = in.readString();
            groupName = in.readString();
            tagId = in.readString();
            tagName = in.readString();
        }

        public static final Creator<GroupTags> CREATOR = new Creator<GroupTags>() {
            @Override
            public GroupTags createFromParcel(Parcel source) {
                return new GroupTags(source);
            }

            @Override
            public GroupTags[] newArray(int size) {
                return new GroupTags[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.groupId);
            dest.writeString(this.groupName);
            dest.writeString(this.tagId);
            dest.writeString(this.tagName);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            GroupTags groupTags = (GroupTags) o;
            // Two instances are equal when groupId and tagId match; the names are ignored. This is
            // looser than the four-field match used in setData.
            if (groupId.equals(groupTags.groupId)) {
                if (tagId.equals(groupTags.tagId)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, so equal instances hash alike.
            return groupId.hashCode() * 31 + tagId.hashCode();
        }
    }
}
