/*
 * Hosts a tag-editing panel where the user types or picks a tag for an image, has the server check
 * the text, and stores the accepted tag in the module's tag group. preFetchTagData loads the
 * recommended tags into tagModel, and onCreateView builds the views. ToBindObserver fills the list
 * only after both steps are done, in either order. While the user types, a throttled watcher asks
 * for input suggestions and switches the list to them. In good mode, onViewCreated registers a
 * one-shot local broadcast receiver and then opens an item-select page. The receiver takes the
 * chosen item's data and title, and the complete button passes the text through checkTagContent
 * before addorUpdateTag and closing the panel.
 */
package com.taobao.taopai.container.image.impl.module.tag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.taobao.taopai.business.image.edit.tag.FlowLayoutManager;
import com.taobao.taopai.business.image.edit.tag.LabelGroup;
import com.taobao.taopai.business.image.edit.tag.OnionLabel;
import com.taobao.taopai.business.image.edit.tag.SpaceItemDecoration;
import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.taopai.business.media.AliMediaTrackUtils;
import com.taobao.taopai.business.pagemodel.ItemSelectModel;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.inputRecommendTag.InputRecommendTagModel;
import com.taobao.taopai.business.request.kfc.KfcModel;
import com.taobao.taopai.business.request.tag.TagModel;
import com.taobao.taopai.business.unipublish.goodselect.OnionSelectGood;
import com.taobao.taopai.business.ut.MediaModuleTracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.business.util.TPViewProvider;
import com.taobao.taopai.business.util.ViewWrapper;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;
import com.taobao.taopai.embed.NavSupport;
import com.taobao.taopai.utils.TPViewUtil;

import io.reactivex.functions.BiConsumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TagPanelFragment extends CustomFragment<TagPanelModule> {

    public static final String TAG_TEXT = "text";
    public static final String TAG_GOOD_MODE = "good_mode";
    private static final int ITEM_SELECT_CODE = 1;
    public static final String ITEM_SELECT_DATA = "item_select_data";
    public static final String BROADCAST_ITEM_SELECT_ACTION_NAME = "broadcast_item_select_action_name";
    private static final String ONION_SELECT_GOODS = "onion_select_goods";
    public static final String TAG = "TagPanelFragment";
    /**
     * Static, so the value is shared by every instance and kept after one closes. onCreateView
     * sets it from the activity URI, and preFetchTagData and the tracking maps read it.
     */
    public static String bizScene = "";
    public static final String PREFIX_UNIPUBLISH = "unipublish_";
    /**
     * Static switch read in onViewCreated: when true, the top bar gets a 5dp top margin, but only
     * if its layout params are LinearLayout params.
     */
    public static boolean isCutOut = false;
    private TagModel tagModel;

    private RelativeLayout rlTopBar;
    /**
     * Business name sent with both the tag validation request and the recommended-tag request.
     */
    private String TAG_BIZ_NAME = "comment";//评论;
    private View btnComplete;
    private View btnCancel;
    private RecyclerView allTagContainer;
    private RelativeLayout contentView;
    private FrameLayout flLoadingContainer;
    private EditText editText;
    private TextView tvRecommend;
    private TextView tvTagLenHint;//输入框字数提示;
    private TextWatcher textWatcher;

    private View loadingView;

    /**
     * Comes from the fragment arguments. When true as the view is created, onViewCreated opens the
     * item-select page. setGoodMode also rewrites it whenever the list switches adapters.
     */
    private boolean  isGoodMode = false;
    /**
     * Set by the broadcast receiver once an item result arrives, and reset in each onCreateView.
     * It stops onViewCreated from opening the item-select page again right after a result.
     */
    private boolean goBackFromItemSelect = false;
    /**
     * Item data parsed from the item-select broadcast. onComplete copies its coverUrl and itemId
     * onto the saved tag. It is cleared on every onViewCreated, so an item chosen for an earlier
     * showing is not reused.
     */
    private JSONObject itemTagJsonObject;
    private ArrayList<OnionSelectGood> onionSelectGoods;//改造后的商品信息;

    private String imageName;
    private boolean mIsShow = false;
    private View mView;
    private String mDefaultText = "";
    /**
     * Makes the adapter, layout manager and item decoration setup run once per fragment instance,
     * so a second decoration is never stacked on the list.
     */
    private boolean initFlag = false;
    /**
     * Set true when the recommended-tag request starts and back to false when the response carries
     * no model.
     */
    private boolean onRequestTagData = false;
    private ToBindObserver toBindObserver = new ToBindObserver();

    /**
     * Adapter for server-recommended tags, shown as a flow of chips.
     */
    private TagRecommendAdapter tagRecommendAdapter = new TagRecommendAdapter();
    /**
     * Adapter for the suggestions that match what has been typed, shown as a vertical list.
     */
    private InputRecommendAdapter inputRecommendAdapter = new InputRecommendAdapter();
    /**
     * Receives the model and error of the prefetch request, in addition to this fragment's own
     * handling.
     */
    private BiConsumer<TagModel, Object> preFetchDataConsumer;
    /**
     * Length settings for the character counter: the default limit is 10 and the counter is on.
     */
    private TagEditModel tagEditModel = new TagEditModel();


    public TagPanelFragment() {
    }

    /* 以下为输入面板的输入推荐标签的 事件处理和逻辑 */
    private View.OnClickListener inputItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == null || !(v instanceof TextView)) {
                return;
            }

            String title = String.valueOf(((TextView)v).getText());

            if (editText != null) {
                editText.setText(title);
            }
            if (btnComplete != null) {
                btnComplete.performClick();
            }
        }
    };

    /**
     * 以上为输入面板的输入推荐标签的 事件处理和逻辑
     */

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == null || !(v instanceof TextView)) {
                return ;
            }

            String tag = String.valueOf(((TextView)v).getText());
            if (editText != null) {
                editText.setText(tag);
            }
            HashMap<String, String> trackMap = new HashMap<String, String>();
            trackMap.put("biz_scene", bizScene);
            AliMediaTrackUtils.trackControlEvent("Page_TaoAlbumEdit", "TagBest",trackMap);
        }
    };

    /**
     * Closes this panel through the editor session's plugin layer, using the panel name "Tag";
     * newDismiss does the same.
     */
    @Override
    public void dismiss() {
        new PluginCompat(getModule().getEditorSession()).closePanelModule("Tag");
    }

    public void newDismiss(){
        new PluginCompat(getModule().getEditorSession()).closePanelModule("Tag");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty text closes the panel without saving anything. Otherwise the text goes to the server
     * as a one-element list while the loading view shows. Only a valid verdict builds a Tag, saves
     * it under imageName, hides the keyboard and closes the panel.
     */
    public void onComplete(View btn){
        String tagValue = String.valueOf(editText.getText());
        if(TextUtils.isEmpty(tagValue)) {
            //失败；
            dismiss();
            return ;
        }

        //进行标签校验；

        DataService dataService = DataService.getInstance(btn.getContext());
        ArrayList<String> tags = new ArrayList<String>();
        tags.add(tagValue);
        showLoading();
        // The two callbacks cover a checked verdict and a request error; each path hides the
        // loading view, so the spinner never stays up.
        dataService.checkTagContent(TAG_BIZ_NAME, tags).subscribe(tObject -> {

            KfcModel kfcModel = tObject;
            hideLoading();
            if(kfcModel.valid) {
                Tag tag = new Tag();
                tag.setTagName(tagValue);
                // Present only after the user has picked an item on the item-select page, which
                // makes this an item tag carrying the cover and item id.
                if(itemTagJsonObject != null) {
                    //商品标签,把商品信息也写进去;
                    String coverUrl = itemTagJsonObject.getString("coverUrl");
                    String itemId = itemTagJsonObject.getString("itemId");
                    tag.setCoverUrl(coverUrl);
                    tag.setItemId(itemId);
                }

                // Saving is keyed by imageName, read from the activity intent, so a second save
                // for the same image goes through addorUpdateTag.
                getModule().getTagModuleGroup().addorUpdateTag(imageName, tag);
                hideSoftKeyboard();
                dismiss();
            }else{
                String msg = kfcModel.resultTip;
                // Falls back to a fixed message when the server rejects the tag without giving a
                // reason.
                if(TextUtils.isEmpty(msg)) {
                    msg = "标签中含有不合法的信息!";
                }
                //成功，但是审核不通过
                Context ctx = getContext();
                if(ctx != null) {
                    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                }

            }
        }, throwable -> {
            //失败；
            Context ctx = getContext();
            if(ctx != null) {
                Toast.makeText(ctx, "网络有问题，请稍后再试~", Toast.LENGTH_LONG).show();
            }
            hideLoading();
            String.valueOf(throwable);
        });

        // Runs right after subscribing, so TagDone is tracked on every press with non-empty text,
        // whatever the server answers.
        HashMap<String, String> trackMap = new HashMap<String, String>();
        trackMap.put("biz_scene", bizScene);
        AliMediaTrackUtils.trackControlEvent("Page_TaoAlbumEdit", "TagDone",trackMap);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared here so that each new view in good mode opens item selection again, unless a
        // result arrives before onViewCreated.
        goBackFromItemSelect = false;

        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        Uri uri = intent.getData();

        Bundle bundle = this.getArguments();
        // Arguments are read on every view creation, so the default text and good mode can change
        // between showings.
        if(bundle != null) {

            mDefaultText = bundle.getString(TAG_TEXT);
            isGoodMode = bundle.getBoolean(TAG_GOOD_MODE);
        }


        // The scene comes from the activity's launch URI; without a URI the static keeps its
        // earlier value.
        if (uri != null) {

            String encoded = uri.getQueryParameter("biz_scene");
            bizScene = Uri.decode(encoded);
        }


        // contentView is kept between calls. Views are looked up and listeners set only the first
        // time; later calls reuse them and only reset the text and the watcher below.
        if (contentView == null) {
            contentView = (RelativeLayout)inflater.inflate(R.layout.taopai_taopai_tag_edit_main, container, false);

            contentView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

            flLoadingContainer = (FrameLayout)contentView.findViewById(R.id.loadingView);

            rlTopBar = contentView.findViewById(R.id.rl_top_bar);

            imageName = intent.getStringExtra(LabelGroup.EXTRA_IMAGE_NAME);


            tvRecommend = contentView.findViewById(R.id.tv_recommend);
            editText = contentView.findViewById(R.id.editText);

            tvTagLenHint = contentView.findViewById(R.id.tv_tag_len_hint);

            // Stops the framework from restoring old field text, so the text always comes from the
            // default-text and hint logic below.
            editText.setSaveEnabled(false);
            btnComplete = contentView.findViewById(R.id.btn_complete);
            btnCancel = contentView.findViewById(R.id.btn_cancel);

            btnCancel.setOnClickListener((View v) -> {
                dismiss();
            });
            btnComplete.setOnClickListener((View v) -> {
                onComplete(v);
            });

            allTagContainer = (RecyclerView)contentView.findViewById(R.id.suggest_container);
            rlTopBar = contentView.findViewById(R.id.rl_top_bar);

            if (!initFlag) {
                initFlag = true;

                FlowLayoutManager layoutManager;
                layoutManager = new FlowLayoutManager();
                // For scenes with the unipublish_ prefix, the list shows recommended tags and the
                // length counter. Other scenes start with the input-suggestion adapter.
                if (TextUtils.isEmpty(bizScene) == false && bizScene.startsWith("unipublish_")) {

                    if (tagRecommendAdapter == null) {
                        tagRecommendAdapter = new TagRecommendAdapter();
                    }

                    // Sets a static limit shared with OnionLabel, equal to the default
                    // maxTagLength.
                    OnionLabel.maxTagLen = 10;
                    allTagContainer.setAdapter(tagRecommendAdapter);

                    tagEditModel.openTagLengthHint = true;

                    if (tagEditModel.openTagLengthHint == true) {

                        tvTagLenHint.setVisibility(View.VISIBLE);
                        // Initial counter with an empty field, for example "0/10" with the default
                        // limit.
                        String str = "0" + "/" + String.valueOf(tagEditModel.maxTagLength);
                        tvTagLenHint.setText(str);
                    }
                }else{

                    if (inputRecommendAdapter == null) {
                        inputRecommendAdapter = new InputRecommendAdapter();
                    }
                    allTagContainer.setAdapter(inputRecommendAdapter);
                }



                allTagContainer.setLayoutManager(layoutManager);

                // Adds 5dp of spacing between items, converted from dp to pixels.
                SpaceItemDecoration itemDecoration = new SpaceItemDecoration(TPViewUtil.dip2px(getContext(),5));
                allTagContainer.addItemDecoration(itemDecoration);
            }

            //视图准备好了，去做绑定；
            toBindObserver.markViewReady();
        }

        // Default text from the arguments wins. Otherwise the field is cleared and shows the first
        // server tip as its hint, or a fixed hint when no non-empty tip exists.
        if (!TextUtils.isEmpty(mDefaultText)) {

            editText.setText(mDefaultText);
        }else {
            if (tagModel == null || tagModel.anchorTipDOList == null || tagModel.anchorTipDOList.size() <= 0 || TextUtils.isEmpty(tagModel.anchorTipDOList.get(0).tip)) {

                editText.setHint("随便写点什么吧");
                editText.setText("");
            } else {
                editText.setHint(tagModel.anchorTipDOList.get(0).tip);
                editText.setText("");
            }
        }

        // Removes the watcher from an earlier onCreateView before adding a new one, so the reused
        // EditText never has two watchers sending duplicate requests.
        editText.removeTextChangedListener(textWatcher);
        textWatcher = new TextWatcher() {

            private long lastTime = 0;
            // Throttle window, measured against the time of the last request actually sent.
            private static final long minIntervalMillis = 200;//两次接口访问的最少间隔

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Updated before the empty check, so clearing the field still resets the counter,
                // for example to "0/10".
                if(tvTagLenHint != null) {
                    tvTagLenHint.setText(getTagLenHintStr());
                }

                // Clearing the field returns here, so no suggestion request is made for empty
                // input.
                if (TextUtils.isEmpty(s)) {
                    return;
                }

                //输入推荐：
                String keyword = s.toString();

                long time = System.currentTimeMillis();
                // Example: after a request at t=1000, a change at t=1150 (gap 150, not over 200)
                // sends nothing, and a change at t=1250 sends one. A skipped change sends nothing
                // later; only a later change past the window does.
                boolean acc = (lastTime == 0 || time - lastTime > minIntervalMillis)? true : false;
                if (!acc) {

                    return;
                }

                lastTime = time;

                DataService dataService = DataService.getInstance(getContext());

                // A response swaps the list to vertical input suggestions through
                // setGoodMode(true), which also sets the good-mode flag. A null model leaves the
                // current list as it is.
                dataService.getInputRecommendTags(keyword).subscribe((object, throwable) -> {

                    InputRecommendTagModel model = object;
                    if (model != null) {

                        setGoodMode(true);
                        inputRecommendAdapter.setData(model.result);
                        inputRecommendAdapter.notifyDataSetChanged();
                    }
                });

            }
        };
        editText.addTextChangedListener(textWatcher);

        return contentView;
    }

    /**
     * Builds "current/max" from the field length and maxTagLength. When the text is too long, only
     * the current count turns red. Example: 12 characters with a limit of 10 gives "12/10", with
     * span 0 to 2 (the "12") in red.
     */
    private SpannableStringBuilder getTagLenHintStr() {

        // A negative limit, or missing views or settings, gives an empty hint.
        if (editText == null || tagEditModel == null || tagEditModel.maxTagLength < 0) {
            return new SpannableStringBuilder("");
        }

        int curLen = editText.getText().length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(String.valueOf(curLen));


        // Length after the count digits, which marks where the red span ends.
        int start = spannableStringBuilder.length();

        spannableStringBuilder.append("/");
        spannableStringBuilder.append(String.valueOf(tagEditModel.maxTagLength));

        if (curLen > tagEditModel.maxTagLength) {

            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }

        return spannableStringBuilder;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the item-select receiver together with the view, so a late broadcast cannot
        // touch views that are gone.
        clearBroadcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recommended-tag items bound after this point get a null click listener.
        itemClickListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Focus is dropped while paused. onResume asks for it again 200ms later, because the
        // back-key listener on mView only receives keys while it has focus.
        if (mView != null) {
            mView.setFocusableInTouchMode(false);
            mView.clearFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mView != null) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView.setFocusableInTouchMode(true);
                    mView.requestFocus();
                }
            }, 200);
        }


    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

        // Back is handled on key release and consumed, so it closes only this panel.
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    dismiss();

                    return true;
                }
                return false;
            }
        });


        FragmentActivity activity = getActivity();
        if(isCutOut) {
            ViewGroup.LayoutParams params = rlTopBar.getLayoutParams();
            if(params != null && params instanceof LinearLayout.LayoutParams){
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)params;
                int dp5= TPViewUtil.dip2px(activity, 5);
                p.setMargins(0, dp5, 0, 0);
            }
        }

        //移除数据
        if (inputRecommendAdapter != null) {
            // Drops suggestions left from a previous showing before new typing fills the list
            // again.
            inputRecommendAdapter.clearData();
        }

        // Registered before item selection is opened, so the result broadcast is caught.
        setBroadcastReceiver();
        itemTagJsonObject = null;

        HashMap<String, String> trackMap = new HashMap<String, String>();
        trackMap.put("biz_scene", bizScene);
        AliMediaTrackUtils.trackFacedanceShow("Page_TaoAlbumEdit", "TagPage", trackMap);

        Context context = getContext();
        // Opens item selection only in good mode, with a context available, and when not just
        // returning from a selection.
        if (isGoodMode == true && goBackFromItemSelect == false && context != null) {

            //跳转商品锚点页面
            ItemSelectModel itemSelectModel = new ItemSelectModel();
            String pkName = context.getPackageName();
            // The two listed host package names get item-library, favourites and footprint tabs.
            // Any other host gets a shop tab with an all-categories filter plus the item-library
            // tab.
            if(!"com.taobao.taobao".equals(pkName) && !"com.taobao.taopai.demo.taobao".equals(pkName)) {
                //其他宿主包名
                itemSelectModel.title = "商品锚点";
                itemSelectModel.tabs = new ArrayList<>();

                ItemSelectModel.ItemSelectTab tab = new ItemSelectModel.ItemSelectTab();
                tab.name = "全店宝贝";
                tab.type = "Shop";
                tab.tabKey = "1";
                tab.filterTabs = new ArrayList<>();

                ItemSelectModel.FilterTab filterTab = new ItemSelectModel.FilterTab();
                filterTab.name = "全部类目";
                filterTab.type = "category";
                filterTab.value = "";
                tab.filterTabs.add(filterTab);
                tab.businessModel = new ItemSelectModel.BusinessModel();
                tab.businessModel.apiName = "mtop.taobao.wlpublish.plugin.config.get";
                tab.businessModel.apiVersion = "1.0";
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("pluginCode", "item");
                tab.businessModel.params = hashMap;
                itemSelectModel.tabs.add(tab);

                ItemSelectModel.ItemSelectTab itemTab = new ItemSelectModel.ItemSelectTab();
                itemTab.name = "商品库";
                itemTab.type = "Resource";
                itemTab.tabKey = "1";
                itemSelectModel.tabs.add(itemTab);
            }
            else {
                //手淘宿主包名
                itemSelectModel.title = "商品标签";
                itemSelectModel.tabs = new ArrayList<>();

                ItemSelectModel.ItemSelectTab itemTab = new ItemSelectModel.ItemSelectTab();
                itemTab.name = "商品库";
                itemTab.type = "Resource";
                itemTab.tabKey = "1";
                itemTab.filterTabs = new ArrayList<>();
                itemSelectModel.tabs.add(itemTab);

                ItemSelectModel.ItemSelectTab collectTab = new ItemSelectModel.ItemSelectTab();
                collectTab.name = "收藏";
                collectTab.type = "Star";
                collectTab.tabKey = "1";
                itemSelectModel.tabs.add(collectTab);

                ItemSelectModel.ItemSelectTab footTab = new ItemSelectModel.ItemSelectTab();
                footTab.name = "足迹";
                footTab.type = "Foot";
                footTab.tabKey = "1";
                itemSelectModel.tabs.add(footTab);
            }

            // The page setup is sent as JSON in the page_input query parameter. The chosen item
            // comes back through the local broadcast handled below, not through onActivityResult.
            Uri.Builder returnUri = new Uri.Builder().scheme("http").authority("h5.shop.example").path("/unipublish/item_select.html")
                    .appendQueryParameter("page_input", JSON.toJSONString(itemSelectModel));

            if (activity != null) {

                NavSupport.openPageForResult(activity, returnUri.build().toString(), ITEM_SELECT_CODE);
            }
        }
    }

    /**
     * Unregisters the current receiver, if any. Without a context it does nothing.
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
     * The single item-select receiver currently registered; setBroadcastReceiver replaces it and
     * clearBroadcastReceiver removes it.
     */
    private BroadcastReceiver lastReceiver = null;

    private void setBroadcastReceiver() {

        Context context = getContext();

        if (context == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ITEM_SELECT_ACTION_NAME);
        // One-shot receiver: it unregisters itself on the first broadcast and marks the return
        // from item selection. Then it parses the JSON extra. A "result" key other than "success"
        // closes the panel; otherwise the item title fills the field.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiveContext, Intent intent) {

                MediaModuleTracker.TRACKER.onReceiveItemSelect();
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                goBackFromItemSelect = true;

                String content = intent.getStringExtra(ITEM_SELECT_DATA);
                if(!TextUtils.isEmpty(content)) {
                    itemTagJsonObject = JSONObject.parseObject(content);
                }

                //设置商品标签文本;
                if(itemTagJsonObject != null) {
                    //处理异常
                    if(itemTagJsonObject.containsKey("result") && !"success".equals(itemTagJsonObject.getString("result"))) {
                        newDismiss();
                        return;
                    }
                    String itemTitle = itemTagJsonObject.getString("title");
                    if(editText != null && itemTitle != null) {
                        editText.setText(itemTitle);
                    }
                }
            }
        };

        // The previous receiver is removed first, so at most one is registered. Errors are
        // reported with code 0.
        try {

            if (lastReceiver!= null) {

                LocalBroadcastManager.getInstance(context).unregisterReceiver(lastReceiver);
                lastReceiver = null;
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        } catch (Throwable e) {

            Trackers.reportException(0, e);
        }

        lastReceiver = receiver;
    }

    /**
     * Hides the soft keyboard using the window token of the panel's root view.
     */
    private void hideSoftKeyboard(){
        Context ctx = getContext();
        if(ctx == null || contentView == null) {
            return;
        }

        InputMethodManager imm =  (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        }
    }

    /**
     * Creates the loading view on the first call only, from the view provider, and adds it to the
     * loading container.
     */
    private void initLoadingView(){
        if(loadingView != null) {
            return ;
        }
        TPViewProvider viewProvider = new TPViewProvider();
        ViewWrapper viewWrapper = viewProvider.getLoadingViewWrapper();
        Context ctx = getContext();
        if(viewWrapper != null && ctx != null) {
             loadingView = viewWrapper.getView(ctx);
        }
        flLoadingContainer.addView(loadingView);
    }

    private void hideLoading(){
        if(flLoadingContainer == null) {
            return ;
        }

        flLoadingContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the loading container, creating its content on first use. hideLoading only hides the
     * container and keeps the view for reuse.
     */
    private void showLoading() {
        if(flLoadingContainer == null) {
            return ;
        }

        initLoadingView();
        flLoadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Rebinds the recommended-tag list after tagModel changes.
     */
    private void refreshTag() {
        if (tagRecommendAdapter != null) {
            tagRecommendAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Visibility flag that is only stored and read through show and isShow.
     */
    public boolean isShow() {

        return mIsShow;
    }

    public void show(boolean isShow) {

        mIsShow = isShow;
    }

    /**
     * Stores the flag even before the views exist. With views and a context present, true shows
     * typed suggestions in a vertical list and hides the recommendation title; false shows
     * recommended tags in a flow layout with the title visible.
     */
    public void setGoodMode(boolean _isGoodMode) {

        isGoodMode = _isGoodMode;

        Context context = getContext();
        if (allTagContainer == null || context == null) {
            return;
        }

        if (isGoodMode == true) {


            if (inputRecommendAdapter != null) {

                tvRecommend.setVisibility(View.GONE);
                allTagContainer.setAdapter(inputRecommendAdapter);
                LinearLayoutManager layoutMgr = new LinearLayoutManager(context);
                layoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
                allTagContainer.setLayoutManager(layoutMgr);
            }

        }else {

            if (tagRecommendAdapter != null) {

                tvRecommend.setVisibility(View.VISIBLE);

                FlowLayoutManager layoutManager = new FlowLayoutManager();
                allTagContainer.setAdapter(tagRecommendAdapter);
                allTagContainer.setLayoutManager(layoutManager);
            }

        }

    }


    /**
     * Holds no list of its own: it reads tagModel.anchorTextDOList on each bind, so a new tagModel
     * shows up after refreshTag.
     */
    private class TagRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each item is a single-line, centred chip with 10dp side padding and 5dp top and
            // bottom padding.
            TextView tv = new TextView(getContext());
            tv.setLines(1);
            tv.setGravity(Gravity.CENTER);
            int padding = TPViewUtil.dip2px(getContext(), 10);
            tv.setPadding(padding, padding / 2, padding, padding / 2);
            tv.setTextColor(Color.BLACK);

            tv.setBackgroundResource(R.drawable.taopai_onion_tag_edit_bg);
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(params);
            RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(tv) {

            };

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            TextView itemView = (TextView)holder.itemView;
            // Binds text and the click listener only when the position is in range and the title
            // is non-empty.
            if (itemView != null && tagModel != null && tagModel.anchorTextDOList != null && tagModel.anchorTextDOList.size() > position) {

                String title = tagModel.anchorTextDOList.get(position).text;
                if (TextUtils.isEmpty(title) == false) {

                    itemView.setText(title);
                    itemView.setOnClickListener(itemClickListener);
                }
            }
        }


        @Override
        public int getItemCount() {

            return tagModel != null && tagModel.anchorTextDOList != null ? tagModel.anchorTextDOList.size() : 0;

        }
    }

    /**
     * Holds the list from the latest suggestion response; clearData empties it until the next
     * response.
     */
    private class InputRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<String> tags;

        public void clearData() {
            tags = null;
        }

        public void setData(ArrayList<String> tags) {

            this.tags = tags;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            Context context = getContext();

            RelativeLayout rootView = null;
            if (context != null) {

                // Inflates the suggestion row without a parent; each row's tv_title shows one
                // suggestion.
                rootView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.unipublish_input_recommend_item, null);

            }

            if (rootView != null) {

                viewHolder = new RecyclerView.ViewHolder(rootView) {

                };
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (tags == null || position > tags.size()) {
                return;
            }

            RelativeLayout rootView = (RelativeLayout)holder.itemView;

            String title = tags.get(position);
            TextView tvTitle = (TextView)rootView.findViewById(R.id.tv_title);
            // The row's title gets the listener that fills the field and presses complete.
            tvTitle.setOnClickListener(inputItemClickListener);
            tvTitle.setText(title);
        }


        @Override
        public int getItemCount() {

            return tags == null ? 0 : tags.size();

        }
    }

    /**
     * Two one-way readiness flags that are never reset. Once both are set, every later
     * markViewReady or markDataReady call binds again at once.
     */
    private class ToBindObserver {

        private boolean viewReady;
        private boolean dataReady;

        public void markViewReady() {

            viewReady = true;
            check();
        }

        public void markDataReady() {

            dataReady = true;
            check();
        }

        public void check() {
            if (viewReady && dataReady) {

                // The recommendation title stays visible only when there are recommended tags to
                // show.
                if (tagModel != null && tagModel.anchorTextDOList != null && tagModel.anchorTextDOList.size() > 0 && tvRecommend != null) {
                    //最近在用和推荐标签
                    tvRecommend.setVisibility(View.VISIBLE);
                }else {
                    tvRecommend.setVisibility(View.INVISIBLE);
                }

                if (tagModel != null) {

                    // The server hint is applied only when there is exactly one tip. With default
                    // text present, the method returns here, so this call also skips refreshTag.
                    if (tagModel.anchorTipDOList != null && tagModel.anchorTipDOList.size() == 1) {
                        String textHint = tagModel.anchorTipDOList.get(0).tip;
                        if (!TextUtils.isEmpty(mDefaultText)) {

                            return;
                        }

                        if (!TextUtils.isEmpty(textHint)) {

                            editText.setHint(textHint);
                        }
                    }

                    if (tagModel.anchorTextDOList != null && tagModel.anchorTextDOList.size() > 0) {
                        refreshTag();
                    }
                }

            }
        }

    }


    /**
     * Parses the onion_select_goods JSON array from the params' ugc extra map into goods. Null
     * params give an empty list and an empty item id. Scenes with the unipublish_ prefix, or a
     * null scene, skip the request. Example: with two goods where the first has itemId "123",
     * getTagData is called with TAG_BIZ_NAME and "123".
     */
    public void preFetchTagData(TaopaiParams taopaiParams) {
        onionSelectGoods = new ArrayList<OnionSelectGood>(8);
        if(taopaiParams != null){
            Map map = taopaiParams.ugcExtraMap;
            // The goods list is a JSON string under this key; items that are null are skipped.
            String goodsJson = (String)map.get(ONION_SELECT_GOODS);
            if(!TextUtils.isEmpty(goodsJson)){
                JSONArray jsonArray = JSON.parseArray(goodsJson);
                if(jsonArray != null && jsonArray.size() > 0){
                    for(int i=0;i<jsonArray.size();i++){
                        Object item = jsonArray.get(i);
                        if(item != null){
                            OnionSelectGood onionItem = JSON.parseObject(item.toString(), OnionSelectGood.class);
                            onionSelectGoods.add(onionItem);
                        }
                    }
                }
            }

        }
        if(bizScene != null && bizScene.startsWith("unipublish_") == false){
            String itemId = "";
            if(onionSelectGoods.size() > 0 && !TextUtils.isEmpty(onionSelectGoods.get(0).getItemId())) {
                itemId = onionSelectGoods.get(0).getItemId();
            }

            onRequestTagData = true;
            DataService dataService =  DataService.getInstance(getContext());
            dataService.getTagData(TAG_BIZ_NAME, itemId).subscribe((object, throwable) -> {

                TagModel model = object;
                String tip = String.valueOf(model);
                if (model != null) {



                    // A non-null model replaces tagModel and marks data ready, which binds the
                    // list if the view already exists.
                    tagModel = model;
                    toBindObserver.markDataReady();

                }else {

                    onRequestTagData = false;
                    if (throwable != null) {

                        String msg = String.valueOf(throwable);
                    }

                }

                // The external consumer gets the model and the error for every response, including
                // failures.
                if (preFetchDataConsumer != null) {

                    preFetchDataConsumer.accept(model, throwable);
                }
            });
        }

    }


    /**
     * Callback pair for reporting a fetch's success or failure.
     */
    public interface fetchListener {


        void onSuccess();

        void onFailure();
    }

    /**
     * Only the first consumer set is kept; later calls are ignored while one is registered.
     */
    public void setPreFetchDataConsumer(BiConsumer consumer) {

        if (preFetchDataConsumer == null) {

            preFetchDataConsumer = consumer;
        }
    }


    /**
     * Settings for the length counter. maxTagLength only drives the counter, and onComplete does
     * not check the length.
     */
    public static class TagEditModel implements Serializable {

        public boolean openTagLengthHint = true;
        public int maxTagLength = 10;
    }


}
