/*
 * Lets the user type or pick one text tag for an image, check it with the server, and then add it
 * or update it through TagManager. preFetchTagData can load recommended tags before the view
 * exists. ToBindObserver waits until both the view and that data are ready before it shows them.
 * While the user types, DataService input recommendations fill a second list. When goods mode is
 * on, onViewCreated opens an item-selection page, and a local broadcast receiver takes the chosen
 * item back into the text box. The fields tagModel, itemTagJsonObject and index (-1 means a new
 * tag) are shared by these paths, and so is the static bizScene.
 */
package com.taobao.taopai.business.image.edit.tag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.AliMediaTrackUtils;
import com.taobao.taopai.business.pagemodel.ItemSelectModel;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.inputRecommendTag.InputRecommendTagModel;
import com.taobao.taopai.business.request.kfc.KfcModel;
import com.taobao.taopai.business.request.tag.TagModel;
import com.taobao.taopai.business.unipublish.goodselect.OnionSelectGood;
import com.taobao.taopai.business.ut.MediaModuleTracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.TPViewProvider;
import com.taobao.taopai.business.util.UgcExtraUtils;
import com.taobao.taopai.business.util.ViewWrapper;
import com.taobao.taopai.embed.NavSupport;
import com.taobao.taopai.utils.TPViewUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TagEditFragment extends Fragment {
    /**
     * Key that preFetchTagData reads from the params' extra values; its value is parsed as a JSON
     * array of goods.
     */
    private static final String ONION_SELECT_GOODS = "onion_select_goods";
    public static final String TAG = "TagEditFragment";
    /**
     * The text, x, y and index argument keys carry the prefilled tag text, the pixel position of a
     * new tag, and the tag's index. An absent index reads as -1, which means a new tag.
     */
    public static final String TAG_TEXT = "text";
    public static final String KEY_X = "x";
    public static final String KEY_Y = "y";
    public static final String TAG_INDEX = "index";
    /**
     * A bizScene with this prefix selects the recommended-tag adapter and the length hint in
     * onCreateView. It also stops preFetchTagData from requesting tag data.
     */
    public static final String PREFIX_UNIPUBLISH = "unipublish_";
    /**
     * Intent extra holding the JSON string of the selected item; both receivers parse it.
     */
    public static final String ITEM_SELECT_DATA = "item_select_data";
    //广播接收器，接受挂选品页传过来的数据
    private static final int ITEM_SELECT_CODE = 1;
    public static final String BROADCAST_ITEM_SELECT_ACTION_NAME = "broadcast_item_select_action_name";

    private RelativeLayout contentView;
    private RelativeLayout rlTopBar;
    private FrameLayout flLoadingContainer;
    private EditText editText;
    private View btnComplete;
    private View btnCancel;
    /**
     * Static, so it is shared by every instance. onCreateView sets it from the activity intent's
     * biz_scene query parameter. A preFetchTagData call made before onCreateView therefore sees
     * the value from an earlier instance, or the initial empty string.
     */
    public static String bizScene = "";
    /**
     * Set from the arguments, where a missing key gives -1 (new tag). Without any arguments the
     * field keeps its default of 0, which the completion paths treat as an existing index.
     */
    private int index;
    private RecyclerView allTagContainer;

    private TagModel tagModel;
    private TextView tvRecommend;
    /**
     * Receives the tag-data result, or the failure, of preFetchTagData. setPreFetchDataConsumer
     * assigns it only while it is still null.
     */
    private BiConsumer<TagModel, Object> preFetchDataConsumer;
    private TagEditModel tagEditModel;
    private TextView tvTagLenHint;
    /**
     * Business name sent both to the content check and to the tag-data request.
     */
    private String TAG_BIZ_NAME = "comment";
    /**
     * Goods parsed from the params by preFetchTagData; only the first one's item id is sent with
     * the tag-data request.
     */
    private ArrayList<OnionSelectGood> onionSelectGoods;
    /**
     * Set to true when the tag-data request starts and reset to false only when the request
     * returns no model.
     */
    private boolean onRequestTagData;
    /**
     * Static flag; when true, onViewCreated gives the top bar a 5dp top margin if its params are
     * LinearLayout params.
     */
    public static boolean isCutOut = false;
    /**
     * Taken from the activity intent and passed to TagManager.updateTag so the update reaches the
     * right image.
     */
    private String imageName;
    private TagRecommendAdapter tagRecommendAdapter;
    private InputRecommendAdapter inputRecommendAdapter;
    /**
     * Item JSON from the selection broadcast. onViewCreated clears it, and onComplete copies its
     * coverUrl and itemId into the new Tag.
     */
    private JSONObject itemTagJsonObject;
    /**
     * When true at onViewCreated, the item-selection page is opened. It is set by setGoodMode,
     * which the first non-null input recommendation result also calls.
     */
    private boolean isGoodMode = false;
    /**
     * Reset in every onCreateView and set by a receiver once a selection arrives. This keeps
     * onViewCreated from reopening the selection page after coming back from it.
     */
    private boolean goBackFromItemSelect = false;
    private boolean mIsShow = false;
    private TagManager tagManager;
    /**
     * Prefilled text from the arguments. When it is non-empty it wins over any tip from tagModel,
     * both in onCreateView and in ToBindObserver.check.
     */
    private String mDefaultText = "";
    private ToBindObserver toBindObserver = new ToBindObserver();
    /**
     * Lets the adapter, layout manager and item decoration be set up only once. A repeated
     * addItemDecoration would add the spacing a second time.
     */
    private boolean initFlag = false;
    private TaopaiParams mParams;
    /**
     * Kept so onCreateView can remove the previous watcher before it sets text. A new watcher is
     * added only after the initial text is in place, so prefilling does not start a recommendation
     * request.
     */
    private TextWatcher tagTextWatcher;
    /**
     * Choosing an input recommendation fills the text and clicks the complete button, so it is
     * submitted at once through onComplete.
     */
    private View.OnClickListener inputItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (!(v instanceof TextView)) {
                return;
            }
            String text = String.valueOf(((TextView) v).getText());
            if (editText != null) {
                editText.setText(text);
            }
            if (btnComplete != null) {
                btnComplete.performClick();
            }
        }
    };
    /**
     * Choosing a recommended tag only fills the text and logs a tracking event; the user still has
     * to press complete.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (!(v instanceof TextView)) {
                return;
            }
            String text = String.valueOf(((TextView) v).getText());
            if (editText != null) {
                editText.setText(text);
            }
            HashMap properties = new HashMap();
            properties.put("biz_scene", bizScene);
            AliMediaTrackUtils.trackControlEvent("Page_TaoAlbumEdit", "TagBest", properties);
        }
    };
    /**
     * The one receiver currently registered. Both register methods unregister it before adding a
     * new one, and each receiver also unregisters itself when its first message arrives.
     */
    private BroadcastReceiver lastReceiver = null;

    /**
     * Creates both adapters and the default TagEditModel (max length 10), so they exist before any
     * view or prefetch.
     */
    public TagEditFragment() {
        tagRecommendAdapter = new TagRecommendAdapter();
        inputRecommendAdapter = new InputRecommendAdapter();
        tagEditModel = new TagEditModel();
    }

    /**
     * Unregisters and forgets the pending receiver. It needs a context to reach
     * LocalBroadcastManager and returns without doing anything when there is none.
     */
    private void clearBroadcastReceiver() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (lastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(lastReceiver);
            lastReceiver = null;
        }
    }

    /**
     * Builds the text "current/max". For example, 12 characters with a max of 10 gives "12/10",
     * with "12" in red. Returns empty text when the views are missing or when the max is negative,
     * which hides the count.
     */
    private SpannableStringBuilder getTagLenHintStr() {
        if (editText == null || tagEditModel == null) {
            return new SpannableStringBuilder("");
        }

        if (tagEditModel.maxTagLength < 0) {
            return new SpannableStringBuilder("");
        }
        int tagLen = editText.getText().length();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.valueOf(tagLen));
        // splitIndex is the length of the count digits, so the red span covers only the count. For
        // "12/10" it spans characters 0 to 2.
        int splitIndex = builder.length();
        builder.append("/");
        builder.append(String.valueOf(tagEditModel.maxTagLength));
        if (tagLen > tagEditModel.maxTagLength) {
            // Opaque red in ARGB form; it is applied only when the count is over the max.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffff0000);
            builder.setSpan(colorSpan, 0, splitIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private void hideLoading() {
        if (flLoadingContainer == null) {
            return;
        }
        flLoadingContainer.setVisibility(View.GONE);
    }

    private void hideSoftKeyboard() {
        Context context = getContext();
        if (context == null || contentView == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
    }

    private View loadingView;

    /**
     * Creates the loading view lazily, once per fragment. The early return keeps it from being
     * added to the container a second time.
     */
    private void initLoadingView() {
        if (loadingView != null) {
            return;
        }
        ViewWrapper loadingViewWrapper = new TPViewProvider().getLoadingViewWrapper();
        Context context = getContext();
        if (loadingViewWrapper != null && context != null) {
            loadingView = loadingViewWrapper.getView(context);
        }
        flLoadingContainer.addView(loadingView);
    }

    /**
     * The adapter reads tagModel directly, so a notify is enough to show newly arrived recommended
     * tags.
     */
    private void refreshTag() {
        if (tagRecommendAdapter == null) {
            return;
        }
        tagRecommendAdapter.notifyDataSetChanged();
    }

    /**
     * Registers a one-shot receiver for the item-selection result. When the result is success, the
     * item's title goes into the text box and the user still confirms through onComplete. When the
     * result is anything else, the fragment is closed.
     */
    private void setBroadcastReceiver() {
        Context context = getContext();
        if (context == null)
            return;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ITEM_SELECT_ACTION_NAME);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                MediaModuleTracker.TRACKER.onReceiveItemSelect();
                // Unregisters itself first, so only one selection is handled per registration.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // Marked before parsing, so the selection page is not reopened even if the data
                // turns out empty.
                goBackFromItemSelect = true;
                String data = intent.getStringExtra(ITEM_SELECT_DATA);
                if (!TextUtils.isEmpty(data)) {
                    // When the extra is empty, itemTagJsonObject keeps its earlier value, which is
                    // null after onViewCreated.
                    itemTagJsonObject = JSONObject.parseObject(data);
                }
                if (itemTagJsonObject != null) {
                    //如果选品页带回的数据的result 不为 success,直接关闭
                    if (itemTagJsonObject.containsKey("result") && !"success".equals(itemTagJsonObject.getString("result"))) {
                        newDismiss();
                    } else {
                        String goodsTitle = itemTagJsonObject.getString("title");
                        if (editText != null && goodsTitle != null) {
                            editText.setText(goodsTitle);
                        }
                    }
                }
            }
        };
        // Registration errors are reported instead of thrown, and lastReceiver is assigned whether
        // or not registration worked.
        try {
            if (lastReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(lastReceiver);
                lastReceiver = null;
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        } catch (Throwable tr) {
            Trackers.reportException(0, tr);
        }
        lastReceiver = broadcastReceiver;
    }

    /**
     * Same registration as setBroadcastReceiver. This receiver, though, builds the Tag straight
     * from the selected item's title, cover and id and adds or updates it through TagManager. It
     * skips the server content check, then hides the keyboard and removes the fragment.
     */
    private void setNewBroadcastReceiver() {
        Context context = getContext();
        if (context == null)
            return;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ITEM_SELECT_ACTION_NAME);
        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                MediaModuleTracker.TRACKER.onReceiveItemSelect();
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                goBackFromItemSelect = true;
                String data = intent.getStringExtra(ITEM_SELECT_DATA);
                if (!TextUtils.isEmpty(data)) {
                    itemTagJsonObject = JSONObject.parseObject(data);
                }
                if (itemTagJsonObject != null) {
                    //如果选品页带回的数据的result 不为 success,直接关闭
                    if (itemTagJsonObject.containsKey("result") && !"success".equals(itemTagJsonObject.getString("result"))) {
                        newDismiss();
                    } else {
                        String goodsTitle = itemTagJsonObject.getString("title");
                        if (goodsTitle != null) {
                            Tag tag = new Tag();
                            tag.setTagName(goodsTitle);
                            if(itemTagJsonObject != null) {
                                tag.setCoverUrl(itemTagJsonObject.getString("coverUrl"));
                                tag.setItemId(itemTagJsonObject.getString("itemId"));
                            }

                            // Without a TagManager it returns here, before the fragment is closed.
                            if (tagManager == null) {
                                return;
                            }
                            // An index other than -1 updates the existing tag at that index on
                            // imageName; -1 adds a new one.
                            if (-1 != index) {
                                Log.d("Edit", "updateTag: " + index + " " + tag.getTagName());
                                tag.setIndex(index);
                                tagManager.updateTag(imageName, tag);
                            } else {
                                tag.setDirection("right");
                                Bundle bundle = getArguments();
                                if (bundle != null) {
                                    // getInt gives 0 for a missing key, so arguments without x or
                                    // y place the tag at 0 on that axis. With no arguments at all,
                                    // the tag is centred using normalised coordinates of 0.5.
                                    int realX = bundle.getInt(KEY_X);
                                    int realY = bundle.getInt(KEY_Y);
                                    tag.setRealX((float) realX);
                                    tag.setRealY((float) realY);
                                } else {
                                    tag.setPosX(0.5f);
                                    tag.setPosY(0.5f);
                                }
                                Log.d("Edit", "updateTag: " + index + " " + tag.getTagName());
                                tagManager.addTag(null, tag);
                            }

                        }
                        hideSoftKeyboard();
                        newDismiss();
                    }
                }
            }
        };

        try {
            if (lastReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(lastReceiver);
                lastReceiver = null;
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        } catch (Throwable tr) {
            Trackers.reportException(0, tr);
        }
        lastReceiver = broadcastReceiver;
    }


    private void showLoading() {
        if (flLoadingContainer == null) {
            return;
        }
        initLoadingView();
        flLoadingContainer.setVisibility(View.VISIBLE);
    }

    public boolean isShow() {
        return mIsShow;
    }

    /**
     * Closes by sending a back press to the host activity, so what closes depends on how the
     * activity handles back. newDismiss removes the fragment directly instead.
     */
    public void dismiss() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
        show(false);
    }

    /**
     * commitAllowingStateLoss lets this removal run from a broadcast callback even after the
     * activity has saved its state, at the cost of the removal being missing from that saved
     * state.
     */
    public void newDismiss() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
        show(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty input just closes. Otherwise it shows loading and asks the server to check a
     * one-element tag list. A valid result adds or updates the tag and closes. An invalid result
     * shows the server's tip, or a default message, and a request error shows a network message.
     * The tracking event is logged right away, whatever the outcome.
     */
    public void onComplete(View view) {
        final String input = String.valueOf(editText.getText());
        if (TextUtils.isEmpty(input)) {
            dismiss();
            return;
        }

        DataService dataService = DataService.getInstance(view.getContext());
        ArrayList<String> tags = new ArrayList<>();
        tags.add(input);
        showLoading();
        Disposable requestDispose = dataService.checkTagContent(TAG_BIZ_NAME, tags)
                .subscribe(result -> {
                    KfcModel kfcResult = result;
                    hideLoading();
                    if ((kfcResult.valid)) {
                        Tag tag = new Tag();
                        tag.setTagName(input);
                        // The selected item's cover and id are attached even if the user edited
                        // the title text afterwards.
                        if(itemTagJsonObject != null) {
                            tag.setCoverUrl(itemTagJsonObject.getString("coverUrl"));
                            tag.setItemId(itemTagJsonObject.getString("itemId"));
                        }
                        // Returning here hides the loading view but leaves the fragment open.
                        if (tagManager == null) {
                            return;
                        }
                        if (-1 != index) {
                            Log.d("Edit", "updateTag: " + index + " " + tag.getTagName());
                            tag.setIndex(index);
                            tagManager.updateTag(imageName, tag);
                        } else {
                            tag.setDirection("right");
                            Bundle bundle = getArguments();
                            if (bundle != null) {
                                int realX = bundle.getInt(KEY_X);
                                int realY = bundle.getInt(KEY_Y);
                                tag.setRealX((float) realX);
                                tag.setRealY((float) realY);
                            } else {
                                tag.setPosX(0.5f);
                                tag.setPosY(0.5f);
                            }
                            Log.d("Edit", "updateTag: " + index + " " + tag.getTagName());
                            tagManager.addTag(null, tag);
                        }

                        hideSoftKeyboard();
                        dismiss();
                    } else {
                        Context context = getContext();
                        String resultTip = kfcResult.resultTip;
                        // Uses a fixed message when the server gives no reason.
                        if (TextUtils.isEmpty(resultTip)) {
                            resultTip = "标签中含有不合法的信息!";
                        }
                        if (context != null) {
                            Toast.makeText(context, resultTip, Toast.LENGTH_LONG).show();
                        }
                    }

                }, throwable -> {
                    Context context1 = getContext();
                    if (context1 != null) {
                        Toast.makeText(context1, "网络有问题，请稍后再试~", Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                    String errorStr = String.valueOf(throwable);//这里是warning
                });
        HashMap properties = new HashMap();
        properties.put("biz_scene", bizScene);
        AliMediaTrackUtils.trackControlEvent("Page_TaoAlbumEdit", "TagDone", properties);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.taopai_pissarro_fragment_in_bottom);
        }
        return AnimationUtils.loadAnimation(getActivity(), R.anim.taopai_pissarro_fragment_out_bottom);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        goBackFromItemSelect = false;

        // The activity's intent, not the arguments, supplies biz_scene and the image name.
        Intent intent = getActivity().getIntent();

        Uri data = intent.getData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt(TAG_INDEX, -1);
            mDefaultText = bundle.getString(TAG_TEXT);
            mParams = (TaopaiParams) bundle.getSerializable("pissaro_taopai_param");
        }
        if (data != null) {
            // bizScene changes only when the activity intent has a data Uri; otherwise the static
            // value stays as it was.
            bizScene = Uri.decode(data.getQueryParameter("biz_scene"));
        }
        // contentView is never cleared, so a recreated view reuses the first tree along with its
        // listeners and adapters.
        if (contentView == null) {
            contentView = (RelativeLayout) inflater.inflate(R.layout.taopai_taopai_tag_edit_main, container, false);
            contentView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
            flLoadingContainer = (FrameLayout) contentView.findViewById(R.id.loadingView);
            rlTopBar = (RelativeLayout) contentView.findViewById(R.id.rl_top_bar);
            imageName = intent.getStringExtra(LabelGroup.EXTRA_IMAGE_NAME);
            tvRecommend = (TextView) contentView.findViewById(R.id.tv_recommend);
            editText = (EditText) contentView.findViewById(R.id.editText);
            tvTagLenHint = (TextView) contentView.findViewById(R.id.tv_tag_len_hint);
            // Stops the EditText from restoring its own saved text, so its content always comes
            // from the rules below.
            editText.setSaveEnabled(false);
            btnComplete = contentView.findViewById(R.id.btn_complete);

            btnCancel = contentView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener((v) -> dismiss());

            btnComplete.setOnClickListener((v) -> onComplete(v));
            allTagContainer = (RecyclerView) contentView.findViewById(R.id.suggest_container);
            rlTopBar = (RelativeLayout) contentView.findViewById(R.id.rl_top_bar);

            if (!initFlag) {
                initFlag = true;
                LayoutManager layoutManager = new FlowLayoutManager();
                // The unipublish scene uses the recommended-tag flow with a length hint. Every
                // other scene starts with the input-recommendation adapter.
                if (!TextUtils.isEmpty(bizScene) && bizScene.startsWith(PREFIX_UNIPUBLISH)) {
                    if (tagRecommendAdapter == null) {
                        tagRecommendAdapter = new TagRecommendAdapter();
                    }
                    // A static field of another class, so the limit also holds for its other
                    // users.
                    OnionLabel.maxTagLen = 10; // UniPublish 最大标签长度为10个字。
                    allTagContainer.setAdapter(tagRecommendAdapter);
                    // Forced on, so the check below always shows the hint here, starting at "0/10"
                    // with the default max.
                    tagEditModel.openTagLengthHint = true;
                    if (tagEditModel.openTagLengthHint) {
                        tvTagLenHint.setVisibility(View.VISIBLE);
                        String hintText = "0" + "/" + String.valueOf(tagEditModel.maxTagLength);
                        tvTagLenHint.setText(hintText);
                    }
                } else {
                    if (inputRecommendAdapter == null) {
                        inputRecommendAdapter = new InputRecommendAdapter();
                    }
                    allTagContainer.setAdapter(inputRecommendAdapter);
                }
                allTagContainer.setLayoutManager(layoutManager);

                // 5dp of spacing between items.
                SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(TPViewUtil.dip2px(getContext(), 5));
                allTagContainer.addItemDecoration(spaceItemDecoration);
            }

            // If prefetched data has already arrived, this binds the recommendations right away.
            toBindObserver.markViewReady();
        }


        if (tagTextWatcher != null) {
            editText.removeTextChangedListener(tagTextWatcher);
        }
        // Order of priority: the argument text, then the first non-empty anchor tip as the hint,
        // then a fixed hint. Only the first branch updates the length hint.
        if (!TextUtils.isEmpty(mDefaultText)) {
            editText.setText(mDefaultText);
            tvTagLenHint.setText(getTagLenHintStr());
        } else if (tagModel != null
                && tagModel.anchorTipDOList != null
                && tagModel.anchorTipDOList.size() > 0
                && !TextUtils.isEmpty(tagModel.anchorTipDOList.get(0).tip)) {
            TagModel.AnchorTipDO anchorTipDO = tagModel.anchorTipDOList.get(0);
            editText.setHint(anchorTipDO.tip);
            editText.setText("");
        } else {
            editText.setHint("随便写点什么吧");
            editText.setText("");
        }

        tagTextWatcher = new TextWatcher() {
            // Belongs to each watcher instance; a new watcher is made on every onCreateView, so
            // the throttle starts over.
            private long lastTime = 0L;
            private static final long debounceIntervalMs = 200L;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the text returns here, so neither the length hint nor the
                // recommendations change when the box is emptied.
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                if (tvTagLenHint != null) {
                    tvTagLenHint.setText(getTagLenHintStr());
                }

                final String curContent = s.toString();
                long currTime = System.currentTimeMillis();

                // 间隔不足 debounceIntervalMs 的输入不再请求推荐
                if (lastTime == 0L || currTime - lastTime > debounceIntervalMs) {
                    lastTime = currTime;
                } else {
                    return;
                }

                DataService dataService = DataService.getInstance(getContext());
                Disposable disposable = dataService.getInputRecommendTags(curContent)
                        .subscribe((result, throwable) -> {
                            onRecommendResult(result, throwable);
                        });
            }

            // Any non-null result switches to goods mode, which shows a vertical list of input
            // recommendations and hides the recommend title. It then replaces the adapter data;
            // errors are ignored.
            void onRecommendResult(InputRecommendTagModel result, Throwable ex) throws Exception {
                if (result != null) {
                    setGoodMode(true);
                    inputRecommendAdapter.setData(result.result);
                    inputRecommendAdapter.notifyDataSetChanged();
                }
            }
        };
        editText.addTextChangedListener(tagTextWatcher);

        return contentView;
    }

    /**
     * Unregistering here stops a late item-selection result from reaching a fragment without a
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearBroadcastReceiver();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();

        if (isCutOut) {
            ViewGroup.LayoutParams layoutParams = rlTopBar.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) layoutParams;
                llParams.setMargins(0, TPViewUtil.dip2px(activity, 5), 0, 0);
            }
        }

        // Clears the data without a notify; the list shows new rows on the next setData followed
        // by a notify.
        if (inputRecommendAdapter != null) {
            inputRecommendAdapter.clearData();
        }

        // Cleared so a previous selection's cover and item id are not attached to the next tag.
        itemTagJsonObject = null;

        HashMap properties = new HashMap();
        properties.put("biz_scene", bizScene);

        AliMediaTrackUtils.trackFacedanceShow("Page_TaoAlbumEdit", "TagPage", properties);

        Context context = getContext();
        if (isGoodMode && !goBackFromItemSelect && context != null) {

            // Without a mission id, it builds the page-input model itself. With one, it forwards
            // the original params Uri's query to the goods tag selection page.
            if (TextUtils.isEmpty(mParams.umiMissionId)) {
                setBroadcastReceiver();
                ItemSelectModel itemSelectModel = new ItemSelectModel();
                // The host package name chooses between two tab setups for the selection page.
                if ("com.taobao.taobao".equals(context.getPackageName())
                        || "com.taobao.taopai.demo.taobao".equals(context.getPackageName())) {
                    itemSelectModel.title = "商品标签";
                    itemSelectModel.tabs = new ArrayList();

                    ItemSelectModel.ItemSelectTab tab1 = new ItemSelectModel.ItemSelectTab();
                    tab1.name = "收藏";
                    tab1.type = "Star";
                    tab1.tabKey = "1";
                    itemSelectModel.tabs.add(tab1);

                    ItemSelectModel.ItemSelectTab tab2 = new ItemSelectModel.ItemSelectTab();
                    tab2.name = "足迹";
                    tab2.type = "Foot";
                    tab2.tabKey = "1";
                    itemSelectModel.tabs.add(tab2);

                    ItemSelectModel.ItemSelectTab tab3 = new ItemSelectModel.ItemSelectTab();
                    tab3.name = "商品库";
                    tab3.type = "Resource";
                    tab3.tabKey = "1";
                    tab3.filterTabs = new ArrayList();
                    itemSelectModel.tabs.add(tab3);
                } else {
                    itemSelectModel.title = "商品锚点";
                    itemSelectModel.tabs = new ArrayList();

                    ItemSelectModel.ItemSelectTab tab1 = new ItemSelectModel.ItemSelectTab();
                    tab1.name = "全店宝贝";
                    tab1.type = "Shop";
                    tab1.tabKey = "1";
                    tab1.filterTabs = new ArrayList();

                    ItemSelectModel.FilterTab filterTab = new ItemSelectModel.FilterTab();
                    filterTab.name = "全部类目";
                    filterTab.type = "category";
                    filterTab.value = "";
                    tab1.filterTabs.add(filterTab);

                    tab1.businessModel = new ItemSelectModel.BusinessModel();
                    tab1.businessModel.apiName = "mtop.taobao.wlpublish.plugin.config.get";
                    tab1.businessModel.apiVersion = "1.0";
                    tab1.businessModel.params = new HashMap();
                    tab1.businessModel.params.put("pluginCode", "item");
                    itemSelectModel.tabs.add(tab1);

                    ItemSelectModel.ItemSelectTab tab2 = new ItemSelectModel.ItemSelectTab();
                    tab2.name = "商品库";
                    tab2.type = "Resource";
                    tab2.tabKey = "1";
                    itemSelectModel.tabs.add(tab2);
                }

                // The model is serialised as JSON into the page_input query parameter.
                Uri uri = new Uri.Builder()
                        .scheme("http")
                        .authority("h5.m.taobao.com")
                        .path("/unipublish/item_select.html")
                        .appendQueryParameter("page_input", JSON.toJSONString(itemSelectModel))
                        .build();

                if (activity != null) {
                    NavSupport.openPageForResult(activity, uri.toString(), ITEM_SELECT_CODE);
                }
            }
            else {
                setBroadcastReceiver();
                if (mParams != null) {
                    Uri uri = Uri.parse(mParams.uri);
                    Uri.Builder builder = Uri.parse(PageUrlConstants.goodsTagSelectUrl).buildUpon();
                    // Copies the whole encoded query unchanged, replacing any query the target URL
                    // had.
                    builder.encodedQuery(uri.getEncodedQuery());
                    Uri jumpUri = builder.build();
                    if (activity != null) {
                        NavSupport.openPageForResult(activity, jumpUri.toString(), ITEM_SELECT_CODE);
                    }
                }
            }
        }
    }

    /**
     * Can run before the view exists. It parses the goods from the params and then, outside
     * unipublish, requests tag data. A returned model is stored and marks the data ready for
     * ToBindObserver. Success and failure both go on to preFetchDataConsumer.
     */
    public void preFetchTagData(TaopaiParams params) {
        // A fresh list on each call, so goods from earlier calls do not pile up.
        onionSelectGoods = new ArrayList<>(8);

        if (params != null) {
            String data = UgcExtraUtils.getValue(params, ONION_SELECT_GOODS);
            if (!TextUtils.isEmpty(data)) {
                JSONArray jsonArray = JSON.parseArray(data);
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        Object obj = jsonArray.get(i);
                        if (obj == null) {
                            continue;
                        }

                        // Each array element is turned back into a string and parsed into an
                        // OnionSelectGood.
                        OnionSelectGood onionSelectGood = JSON.parseObject(obj.toString(), OnionSelectGood.class);
                        onionSelectGoods.add(onionSelectGood);
                    }
                }
            }
        }

        //非 unipublish 场景才请求标签数据
        if (bizScene != null && !bizScene.startsWith(PREFIX_UNIPUBLISH)) {
            String itemId = "";
            // Uses only the first good's item id; without one, it sends an empty string.
            if (onionSelectGoods.size() > 0 && !TextUtils.isEmpty(onionSelectGoods.get(0).getItemId())) {
                itemId = onionSelectGoods.get(0).getItemId();
            }
            onRequestTagData = true;
            DataService dataService = DataService.getInstance(getContext());
            Disposable disposable = dataService.getTagData(TAG_BIZ_NAME, itemId)
                    .subscribe((data, throwable) -> {
                        TagModel tagModel = data;
                        Throwable ex = throwable;
                        String tagModelStr = String.valueOf(tagModel);

                        if (tagModel != null) {
                            // Writes the fragment field, which the local variable of the same name
                            // shadows here.
                            this.tagModel = tagModel;
                            toBindObserver.markDataReady();
                        } else {
                            onRequestTagData = false;
                            if (ex != null) {
                                String errorStr = String.valueOf(ex);
                            }
                        }

                        if (preFetchDataConsumer != null) {
                            preFetchDataConsumer.accept(tagModel, throwable);
                        }
                    });
        }
    }

    /**
     * Shows the anchor texts of tagModel as one-line chips. It reads tagModel on every bind and
     * count, so replacing the model and notifying is enough.
     */
    private class TagRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(getContext());
            tv.setLines(1);
            tv.setGravity(Gravity.CENTER);
            // 10dp horizontal and 5dp vertical padding.
            int padding = TPViewUtil.dip2px(getContext(), 5 * 2);
            tv.setPadding(padding, padding / 2, padding, padding / 2);
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundResource(R.drawable.taopai_onion_tag_edit_bg);
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(layoutParams);
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(tv) {
            };
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView tv = (TextView) holder.itemView;
            if (tv == null) {
                return;
            }
            if (tagModel == null || tagModel.anchorTextDOList == null) {
                return;
            }
            if (tagModel.anchorTextDOList.size() <= position) {
                return;
            }
            TagModel.AnchorTextDO tag = tagModel.anchorTextDOList.get(position);
            String text = tag.text;
            // An entry with empty text returns before its text and click listener are set.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            tv.setText(text);
            tv.setOnClickListener(itemClickListener);
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (tagModel != null && tagModel.anchorTextDOList != null) {
                count = tagModel.anchorTextDOList.size();
            }
            return count;
        }
    }

    /**
     * Holds the list reference given to setData; the list is shown as rows with a title text.
     */
    private class InputRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<String> tags;

        public void setData(ArrayList<String> tags) {
            this.tags = tags;
        }

        public void clearData() {
            tags = null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = TagEditFragment.this.getContext();

            RelativeLayout relativeLayout = null;

            if (context != null) {
                // Inflated with no parent; with no context it returns no holder at all.
                relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.unipublish_input_recommend_item, null);
            }

            RecyclerView.ViewHolder viewHolder = null;
            if (relativeLayout != null) {
                viewHolder = new RecyclerView.ViewHolder(relativeLayout) {
                };
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (tags == null || position > tags.size()) {
                return;
            }

            String tag = tags.get(position);

            RelativeLayout relativeLayout = (RelativeLayout) holder.itemView;
            TextView textView = (TextView) relativeLayout.findViewById(R.id.tv_title);
            textView.setOnClickListener(inputItemClickListener);
            textView.setText(tag);
        }

        @Override
        public int getItemCount() {
            if (tags == null) {
                return 0;
            }

            return tags.size();
        }
    }

    /**
     * Stores the mode even before a view exists, so onViewCreated can read it. It swaps the list
     * only when the container and context exist: a vertical list of input recommendations in goods
     * mode, or a flow of recommended tags with its title otherwise.
     */
    public void setGoodMode(boolean isGoodMode) {
        this.isGoodMode = isGoodMode;

        Context context = getContext();
        if (allTagContainer == null || context == null) {
            return;
        }
        if (this.isGoodMode && inputRecommendAdapter != null) {
            tvRecommend.setVisibility(View.GONE);
            allTagContainer.setAdapter(inputRecommendAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            allTagContainer.setLayoutManager(layoutManager);
        } else if (!this.isGoodMode && tagRecommendAdapter != null) {
            tvRecommend.setVisibility(View.VISIBLE);
            LayoutManager layoutManager = new FlowLayoutManager();
            allTagContainer.setAdapter(tagRecommendAdapter);
            allTagContainer.setLayoutManager(layoutManager);
        }
    }

    public interface fetchListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Binds the recommendations only after both the view and the prefetched data are ready, in
     * whichever order they arrive.
     */
    private class ToBindObserver {
        private boolean viewReady = false;
        private boolean dataReady = false;

        public void markViewReady() {
            viewReady = true;
            check();
        }

        public void markDataReady() {
            dataReady = true;
            check();
        }

        public void check() {
            if (!viewReady || !dataReady) {
                return;
            }

            // The recommend title is shown only when there are anchor texts; otherwise it is kept
            // invisible so its space stays.
            if (tagModel != null
                    && tagModel.anchorTextDOList != null
                    && tagModel.anchorTextDOList.size() > 0
                    && tvRecommend != null) {
                tvRecommend.setVisibility(View.VISIBLE);
            } else {
                tvRecommend.setVisibility(View.INVISIBLE);
            }

            if (tagModel != null) {
                if (tagModel.anchorTipDOList != null
                        && tagModel.anchorTipDOList.size() == 1) {
                    TagModel.AnchorTipDO anchorTipDO = tagModel.anchorTipDOList.get(0);
                    String text = anchorTipDO.tip;
                    if (!TextUtils.isEmpty(mDefaultText)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(text)) {
                        editText.setHint(text);
                    }
                }

                if (tagModel.anchorTextDOList != null && tagModel.anchorTextDOList.size() > 0) {
                    refreshTag();
                }
            }
        }
    }

    /**
     * Length settings for the tag text: the max defaults to 10, and a negative max makes
     * getTagLenHintStr return empty text.
     */
    public static class TagEditModel implements Serializable {

        public int maxTagLength;
        public boolean openTagLengthHint = true;

        public TagEditModel() {
            maxTagLength = 10;
        }
    }

    /**
     * Must be set before completion, or adding and updating are skipped and the fragment stays
     * open.
     */
    public void setTagManager(TagManager tagManager) {
        this.tagManager = tagManager;
    }

    public void show(boolean show) {
        this.mIsShow = show;
    }

    /**
     * Only the first consumer is kept; later calls are ignored while one is set.
     */
    public void setPreFetchDataConsumer(BiConsumer consumer) {
        if (preFetchDataConsumer == null) {
            preFetchDataConsumer = consumer;
        }
    }
}
