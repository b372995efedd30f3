/*
 * Bottom-anchored dialog that shows the tag strings from its arguments as a grid of selectable
 * text items, three per row, with the old tag preselected. Tapping an item moves a single
 * selection that is tracked in selectedTag and preSelectedView. OK passes the selected tag to the
 * callback and removes the fragment, or shows a toast when nothing is chosen. Close removes it
 * without a callback. Build it with newInstance so the arguments exist. The callback is held only
 * in a field, so a recreated instance has none until setOkCallback is called again.
 */
package com.taobao.taopai.business.qianniu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.utils.TPViewUtil;

import java.util.ArrayList;

public class ShopTagDialogFragment extends DialogFragment {
  public  static final String OLD_TAG = "oldTag";
  public static final String TAG_LIST = "tagList";
  /**
   * Number of tag items in each row.
   */
  public static final int COLUMN_MAX=3;
  /**
   * Starts as the OLD_TAG argument and changes on each tap. Null or empty means nothing is chosen.
   */
  private String selectedTag;
  /**
   * Kept so a new tap can deselect the item that was selected before.
   */
  private TextView preSelectedView;

  private Callback okCallback=null;

  private TextView createTagItemView() {
    TextView itemView = new TextView(getContext());
    itemView.setBackgroundResource(R.drawable.taopai_share_shop_tag_item_bg);
    // A color state list, so the text color can follow the item's selected state.
    itemView.setTextColor(getContext().getResources().getColorStateList(R.color.taopai_share_shop_tag_item_text_color));
    itemView.setGravity(Gravity.CENTER);
    return itemView;
  }

  @NonNull
  private LinearLayout getLineLayout() {
    LinearLayout lineTag = new LinearLayout(getContext());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    lineTag.setLayoutParams(layoutParams);
    lineTag.setOrientation(LinearLayout.HORIZONTAL);
    return lineTag;
  }

  /**
   * oldTag may be null, in which case no item starts selected.
   */
  public static ShopTagDialogFragment newInstance(@NonNull ArrayList<String> tagList,String oldTag){
    ShopTagDialogFragment dialogFragment = new ShopTagDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putStringArrayList(TAG_LIST, tagList);
    bundle.putString(OLD_TAG, oldTag);
    dialogFragment.setArguments(bundle);
    return dialogFragment;
  }



  /**
   * With a missing or empty list no rows are added, and selectedTag is not read from OLD_TAG.
   */
  public void createRadioTags(LinearLayout lineLayout){
    ArrayList<String> tagList = getArguments().getStringArrayList(TAG_LIST);
    if( tagList== null || tagList.size()==0){
      return;
    }
    selectedTag =  getArguments().getString(OLD_TAG);
    Context context = lineLayout.getContext();

    // Multiplying by 1.0 forces floating division: 7 tags give ceil(2.33) = 3 rows, where integer
    // division would give 2.
    int line = (int)Math.ceil(tagList.size()/(COLUMN_MAX*1.0));
    for (int i=0;i<line;i++) {
      LinearLayout ll = getLineLayout();
      for(int j=0;j<COLUMN_MAX;j++) {
        // Skips the empty slots in the last row, so that row holds fewer items.
        if ((i * COLUMN_MAX + j) < tagList.size()) {
          TextView itemView = createTagItemView();
          // Width 0 with weight 1 splits a row equally among its items, so a lone item in the last
          // row spans the full width.
          LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(0, TPViewUtil.dip2px(context, 30),1);
          int margin10=TPViewUtil.dip2px(context,10);
          itemParams.setMargins(margin10,margin10,margin10,margin10);

          String text = tagList.get(i * COLUMN_MAX + j);
          itemView.setText(text);
          // TextUtils.equals accepts null. If the list repeats the old tag, every copy is marked
          // selected and preSelectedView holds the last one.
          if(TextUtils.equals(text,selectedTag)){
            itemView.setSelected(true);
            preSelectedView=itemView;
          }
          ll.addView(itemView, itemParams);

          itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Tapping the selected item does nothing, so a selection can be changed but never
              // cleared.
              if (v.isSelected()) {
                return;
              }
              v.setSelected(true);
              selectedTag = (String) ((TextView) v).getText();
              if (preSelectedView != null) {
                preSelectedView.setSelected(false);
              }
              preSelectedView = (TextView) v;
            }
          });
        }
      }
      lineLayout.addView(ll);
    }
    lineLayout.invalidate();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Taopai_Dialog_iPhoneOS);
  }


  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window window = dialog.getWindow();
    // The window sits at the bottom, spans the full width and wraps its content's height.
    window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    // Back and outside touches do not dismiss the dialog, so only the close and OK buttons remove
    // it.
    setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View containerView = inflater.inflate(R.layout.taopai_template_edit_tag_container, container, false);

    containerView.findViewById(R.id.tp_choose_tag_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws once state
        // has been saved.
        getFragmentManager().beginTransaction().remove(ShopTagDialogFragment.this).commitAllowingStateLoss();
      }
    });

    TextView tipTextView = (TextView) containerView.findViewById(R.id.tv_tips);
    tipTextView.setText(containerView.getContext().getResources().getString(R.string.tp_qn_share_shop_tag_tips));
    LinearLayout radioGroup_container = (LinearLayout) containerView.findViewById(R.id.radioGroup_container);
    createRadioTags(radioGroup_container);
    containerView.findViewById(R.id.tp_tag_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without a callback, OK does nothing, not even the toast.
        if(okCallback==null) return;
        if (!TextUtils.isEmpty(selectedTag)) {
          okCallback.onSelectTagOk(selectedTag);
          getFragmentManager().beginTransaction().remove(ShopTagDialogFragment.this).commitAllowingStateLoss();
        }else {
          ToastUtil.toastShow(v.getContext(),"请选择一个标签！");
        }
      }
    });
    return containerView;
  }



  public void setOkCallback(Callback callback){
    this.okCallback=callback;
  }

  public interface Callback {
    void onSelectTagOk(String tag);
  }
}
