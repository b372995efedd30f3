/*
 * Lets the user pick goods from the logged-in seller's paged item list and hands the picks back to
 * the caller as a result. init builds the views and starts the first fetch. Page one arrives
 * through this activity's own request callbacks and replaces the list via showGoods, while each
 * further page goes through a fresh LoadMoreMtopListener that appends rows. A refresh empties the
 * pending load-more listeners, so replies to requests sent before it are dropped. GoodsListAdapter
 * tracks the selection, an intent extra caps it, and the confirm button returns it under the
 * "selected_items" extra.
 */
package com.taobao.taopai.business.qianniu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ShareBaseActivity;
import com.taobao.taopai.business.module.upload.GoodsListItemModel;
import com.taobao.taopai.business.qianniu.request.FetchGoodsListBusiness;
import com.taobao.taopai.business.qianniu.request.FetchGoodsListParams;
import com.taobao.taopai.business.qianniu.request.FetchGoodsResultModel;
import com.taobao.taopai.business.qianniu.view.IRecyclerView;
import com.taobao.taopai.business.qianniu.view.LoadMoreFooterView;
import com.taobao.taopai.business.qianniu.view.OnLoadMoreListener;
import com.taobao.taopai.business.qianniu.view.OnRefreshListener;
import com.taobao.taopai.business.request.base.MtopRequestListener;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.common.TPAdapterInstance;
import com.taobao.taopai.logging.Log;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Serves as the selection, pull-to-refresh and load-more listener, and as the request listener for
 * first-page fetches only; later pages report to LoadMoreMtopListener instead.
 */
public class ShareBindGoodsActivity extends ShareBaseActivity
    implements GoodsListAdapter.OnItemSelectedListener, OnLoadMoreListener, OnRefreshListener, MtopRequestListener<FetchGoodsResultModel> {
  private static final String TAG = "BindGoods";

  /**
   * Last page merged into the list. refreshData sets it back to 1 and each appended page raises it
   * by one, so the next load-more asks for page mCurrentPage + 1.
   */
  private int mCurrentPage = 1;

  /**
   * When true, refreshData shows the built-in sample from loadSampleResult instead of sending a
   * request, and skips the footer and page-counter reset.
   */
  public static boolean isDebug = false;

  private GoodsListAdapter goodsAdapter;

  private IRecyclerView recyclerView;
  private ProgressBar mProgressBar;
  private LinearLayoutManager mLinearLayoutManager;
  private LoadMoreFooterView loadMoreFooter;

  private Button confirmButton;
  private TextView resendButton;
  private View errorLayout;
  private ImageView errorImage;
  private TextView errorText;

  /**
   * Upper limit on selected goods. init replaces it with the "tag_max_count" extra (default 6),
   * and showGoods pushes it to the adapter each time it rebuilds the list.
   */
  private int maxCount = 6;

  /**
   * Rows of the first page as built by showGoods; appended pages go straight into the adapter and
   * are not added here.
   */
  private List<GoodsListItemModel> goodsItems = new ArrayList<>();
  /**
   * Load-more listeners whose replies are still wanted. Each listener removes itself once its
   * reply is handled, and refreshData empties the list. A listener not found here therefore
   * belongs to an outdated request, and its reply is ignored.
   */
  private List<LoadMoreMtopListener> loadMoreListeners = new ArrayList<>();
  /**
   * Copy of the last list reported by onItemSelected, used only for the confirm tracking event;
   * the returned result reads the adapter's list instead.
   */
  private ArrayList<GoodsListItemModel> selectedItems = new ArrayList<>(8);

  /**
   * Shows the selected count followed by "/", placed beside maxCountText so the pair reads like
   * "2/6".
   */
  private TextView tvNum;
  private TextView maxCountText;

  //Json格式化mock数据
  private FetchGoodsResultModel loadSampleResult() {
    //language=JSON
    String sample = "{\n" +
        "\t\t\"data\": [{\n" +
        "\t\t\t\"category\": \"衬衫\",\n" +
        "\t\t\t\"categoryId\": \"162104\",\n" +
        "\t\t\t\"itemId\": \"549300410008\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i2/2432558160/TB25nC0sVXXXXalXXXXXXXXXXXX_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍我是女装\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"打底裤\",\n" +
        "\t\t\t\"categoryId\": \"50007068\",\n" +
        "\t\t\t\"itemId\": \"549280869005\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i3/2432558160/TB2jjZupVXXXXXIXFXXXXXXXXXX_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍我是女装测试宝贝请不要拍我是女装\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"大码女装\",\n" +
        "\t\t\t\"categoryId\": \"1629\",\n" +
        "\t\t\t\"itemId\": \"549300410007\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i2/2432558160/TB28ZmitXXXXXaNXpXXXXXXXXXX_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍我是女装\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"连衣裙\",\n" +
        "\t\t\t\"categoryId\": \"50010850\",\n" +
        "\t\t\t\"itemId\": \"549280869004\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i3/2432558160/TB2_v._eXXXXXaUXXXXXXXXXXXX-2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍我是女装\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"骑行服\",\n" +
        "\t\t\t\"categoryId\": \"50010616\",\n" +
        "\t\t\t\"itemId\": \"548421067013\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i2/2432558160/TB2u6U2iB0kpuFjSsziXXa.oVXa_!!2432558160.png\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍，测试，请不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"凉鞋\",\n" +
        "\t\t\t\"categoryId\": \"50011745\",\n" +
        "\t\t\t\"itemId\": \"541758385099\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i2/2432558160/TB2f5shcM1J.eBjy0FaXXaXeVXa_!!2432558160.png\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍测试宝贝请不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"凉鞋\",\n" +
        "\t\t\t\"categoryId\": \"50011745\",\n" +
        "\t\t\t\"itemId\": \"541745000095\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i4/2432558160/TB2uJaEbCiJ.eBjSspfXXbBKFXa_!!2432558160.gif\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"凉鞋\",\n" +
        "\t\t\t\"categoryId\": \"50012346\",\n" +
        "\t\t\t\"itemId\": \"535589993744\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i1/2432558160/TB2OY4.rVXXXXXtXpXXXXXXXXXX_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"&rdquo;测试&rdquo;, &rdquo;请不要拍&rdquo;-童鞋\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"半身裙\",\n" +
        "\t\t\t\"categoryId\": \"1623\",\n" +
        "\t\t\t\"itemId\": \"535464039782\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i1/2432558160/TB2b2igrVXXXXc4XXXXXXXXXXXX_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"改个标题&rdquo;测试&rdquo;, &rdquo;请不要拍&rdquo;-童鞋\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"半身裙\",\n" +
        "\t\t\t\"categoryId\": \"1623\",\n" +
        "\t\t\t\"itemId\": \"535541045956\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i3/2432558160/TB2mVdyrVXXXXaeXFXXXXXXXXXX_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍 - xiaoming\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"风衣\",\n" +
        "\t\t\t\"categoryId\": \"50008901\",\n" +
        "\t\t\t\"itemId\": \"531432318271\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i4/2432558160/TB2Etl0oFXXXXbhXpXXXXXXXXXX_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"风衣\",\n" +
        "\t\t\t\"categoryId\": \"50008901\",\n" +
        "\t\t\t\"itemId\": \"528273246748\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i2/2432558160/TB2t6eOfctnpuFjSZFvXXbcTpXa_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍长ssssssssssssssssssssssssssssssssssssssssss\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"拖鞋\",\n" +
        "\t\t\t\"categoryId\": \"50012033\",\n" +
        "\t\t\t\"itemId\": \"527434754718\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i2/2432558160/TB22Vp6kVXXXXXTXXXXXXXXXXXX_!!2432558160.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"灭鼠/杀虫剂\",\n" +
        "\t\t\t\"categoryId\": \"50017083\",\n" +
        "\t\t\t\"itemId\": \"521174811024\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i3/TB1RHczIVXXXXagXXXXXXXXXXXX_!!0-item_pic.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍，测试宝贝，不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"其它\",\n" +
        "\t\t\t\"categoryId\": \"50011150\",\n" +
        "\t\t\t\"itemId\": \"44751424916\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i3/T15g61FbVdXXXXXXXX_!!0-item_pic.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍，测试宝贝，不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"其它\",\n" +
        "\t\t\t\"categoryId\": \"50011150\",\n" +
        "\t\t\t\"itemId\": \"44667227643\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i3/T1.FibFKFaXXXXXXXX_!!0-item_pic.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍，测试宝贝，不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"其它\",\n" +
        "\t\t\t\"categoryId\": \"50011150\",\n" +
        "\t\t\t\"itemId\": \"44751424841\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i4/TB1NjcUHpXXXXXbXFXXXXXXXXXX_!!0-item_pic.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍，测试宝贝，不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"其它\",\n" +
        "\t\t\t\"categoryId\": \"50011150\",\n" +
        "\t\t\t\"itemId\": \"44732100365\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i1/TB1woMOHpXXXXbLXFXXXXXXXXXX_!!0-item_pic.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍，测试宝贝，不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"赠品\",\n" +
        "\t\t\t\"categoryId\": \"50023728\",\n" +
        "\t\t\t\"itemId\": \"44667654560\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i3/T1bWVeFDpeXXXXXXXX_!!0-item_pic.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝，请不要拍，测试宝贝，不要拍\"\n" +
        "\t\t}, {\n" +
        "\t\t\t\"category\": \"照明电筒\",\n" +
        "\t\t\t\"categoryId\": \"50009210\",\n" +
        "\t\t\t\"itemId\": \"43836368726\",\n" +
        "\t\t\t\"picUrl\": \"https://img.alicdn.com/tps/i1/TB1IU_KFVXXXXb3XpXXXXXXXXXX_!!0-item_pic.jpg\",\n" +
        "\t\t\t\"title\": \"测试宝贝请不要拍\"\n" +
        "\t\t}],\n" +
        "\t\t\"hasNext\": \"false\",\n" +
        "\t\t\"pageIndex\": \"1\",\n" +
        "\t\t\"pageSize\": \"20\",\n" +
        "\t\t\"totalNum\": \"20\"\n" +
        "\t}";

    // Parses a fixed sample page with fastjson into the same model a real reply yields. The sample
    // holds a data array of goods with category, item id, picture and title, plus paging fields,
    // so showGoods can run without the network.
    return JSONObject.parseObject(sample, FetchGoodsResultModel.class);
  }

  /**
   * Reads the picks from the result intent built by the confirm button. The cast relies on that
   * button having stored the adapter's ArrayList under the same key, and the intent must carry
   * extras.
   */
  public static ArrayList<GoodsListItemModel> getSelectedItems(Intent data) {
    return (ArrayList<GoodsListItemModel>) data.getExtras().get("selected_items");
  }

  private void setLoadingVisible(boolean visible) {
    mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Requests the page after mCurrentPage, 20 goods per page; with mCurrentPage at 1 this asks for
   * page 2. The listener is registered before the request is sent so that its reply is recognised
   * as current.
   */
  private void loadMore() {
    LoadMoreMtopListener listener = new LoadMoreMtopListener();
    loadMoreListeners.add(listener);

    // A user id that is missing or not numeric leaves -1 in the request. The parse error is
    // swallowed here, unlike in refreshData, which logs it.
    long user_id = -1;
    try {
      user_id = Long.parseLong(TPAdapterInstance.loginAdapter.getUserId());
    } catch (Exception ignored) {

    }
    FetchGoodsListParams request = new FetchGoodsListParams(mCurrentPage + 1, 20, user_id);
    new FetchGoodsListBusiness().execute(request, listener);
  }

  /**
   * Starts over from page one: hides the footer, resets the page counter and drops all pending
   * load-more listeners. It then sends the request with this activity as listener and shows the
   * spinner until showGoods or onFailure hides it.
   */
  private void refreshData() {
    if (isDebug) {
      FetchGoodsResultModel resultModel = loadSampleResult();
      showGoods(resultModel);
      return;
    }

    loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
    mCurrentPage = 1;
    loadMoreListeners.clear();
    long user_id = -1;
    try {
      user_id = Long.parseLong(TPAdapterInstance.loginAdapter.getUserId());
    } catch (Exception e) {
      Log.e(TAG, "", e);
    }
    FetchGoodsListParams request = new FetchGoodsListParams(1, 20, user_id);
    new FetchGoodsListBusiness().execute(request, this);
    setLoadingVisible(true);
  }

  /**
   * Replaces the whole list with one page. A null reply is treated as a failure, and an empty or
   * absent data list shows the empty-store state and clears the adapter. Otherwise every row is
   * rebuilt, and the spinner and refresh indicator are stopped.
   */
  public void showGoods(FetchGoodsResultModel resultModel) {
    if (resultModel == null) {
      onFailure(null);
      return;
    }
    List<FetchGoodsResultModel.GoodsItemDTO> dataList = resultModel.data;
    if (dataList == null || dataList.isEmpty()) {
      errorImage.setImageResource(R.drawable.taopai_image_goods_list_no_items);
      errorText.setText("店铺当前没有可选商品");
      errorLayout.setVisibility(View.VISIBLE);
      goodsAdapter.clear();
      recyclerView.setRefreshing(false);
      setLoadingVisible(false);
      return;
    }

    errorLayout.setVisibility(View.GONE);
    goodsItems.clear();
    goodsAdapter.clear();
    //初始化数据

    ArrayList<GoodsListItemModel> defaultList = new ArrayList<>();
    // Collects rows whose itemId matches a good passed in through the "selected_items" extra, so
    // picks from an earlier visit stay checked after each refresh. For example, with the extra
    // holding item A and the page containing A and B, only A's new row is marked selected and
    // handed to the adapter as its selected list.
    ArrayList<GoodsListItemModel> preselectedItems = null;
    if (getIntent() != null
        && getIntent().getExtras() != null
        && getIntent().getExtras().get("selected_items") != null) {
      preselectedItems = (ArrayList<GoodsListItemModel>) getIntent().getExtras().get("selected_items");
    }

    for (FetchGoodsResultModel.GoodsItemDTO item : dataList) {
      GoodsListItemModel itemModel = new GoodsListItemModel(item);
      if (preselectedItems != null) {
        for (GoodsListItemModel goodsListItemModel : preselectedItems) {
          if (TextUtils.equals(itemModel.itemId, goodsListItemModel.itemId)) {
            defaultList.add(itemModel);
            itemModel.selected = true;
          }
        }
      }
      goodsItems.add(itemModel);

    }
    //标记 Intent 传入的已选商品
    goodsAdapter.setSelectedList(defaultList);
    goodsAdapter.setMaxSelectCount(maxCount);
    goodsAdapter.setList(goodsItems);
    goodsAdapter.notifyDataSetChanged();

    recyclerView.setRefreshing(false);
    setLoadingVisible(false);
  }

  /**
   * Wires the layout, counters, buttons and list, then calls refreshData last, once every view
   * that showGoods and onFailure touch has been assigned.
   */
  protected void init() {
    setContentView(R.layout.taopai_share_bindgoods);

    initToolbar(R.id.toolbar_taopai_gooods_decoration,
                R.id.toolbar_taopai_gooods_decoration_title,
                getResources().getString(R.string.tp_share_bind_goods));

    mProgressBar = (ProgressBar) findViewById(R.id.pb_taopai_goods_decoration_gooods_list);
    // 底部
    tvNum = (TextView) findViewById(R.id.tv_select_count);
    maxCountText = (TextView) findViewById(R.id.tv_max_count_info);
    // The limit is shown at once but reaches the adapter only when showGoods runs.
    maxCount = getIntent().getIntExtra("tag_max_count", 6);
    maxCountText.setText(maxCount + "");

    confirmButton = (Button) findViewById(R.id.btn_ok);

    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Tracks the copy kept by onItemSelected, then returns the adapter's own selected list
        // under "selected_items" with RESULT_OK; getSelectedItems reads it back.
        TPUTUtil.QNBindGoods.trackGoodsSure(selectedItems);

        Intent intent = new Intent();
        intent.putExtra("selected_items", goodsAdapter.getSelectedList());
        setResult(RESULT_OK, intent);
        finish();
      }
    });

    errorLayout = findViewById(R.id.ll_taopai_goods_list_request_error);
    errorImage = (ImageView) findViewById(R.id.img_taopai_goods_list_request_error);
    errorText = (TextView) findViewById(R.id.tv_taopai_goods_list_request_error);
    resendButton = (TextView) findViewById(R.id.tv_taopai_goods_list_resend_request);
    // Retry hides the error view and sends a fresh first-page request.
    resendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        errorLayout.setVisibility(View.GONE);
        refreshData();
      }
    });

    recyclerView = (IRecyclerView) findViewById(R.id.rv_taopai_goods_decoration_goods_goods_list);
    mLinearLayoutManager = new LinearLayoutManager(this);
    mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(mLinearLayoutManager);
    loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
    // The adapter is created and attached before refreshData because showGoods and onFailure both
    // call into it.
    goodsAdapter = new GoodsListAdapter(this, true);
    goodsAdapter.setOnItemSelectedListener(this);
    recyclerView.setIAdapter(goodsAdapter);
    recyclerView.setOnRefreshListener(this);
    recyclerView.setOnLoadMoreListener(this);
    refreshData();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  /**
   * Handles failed first-page requests and a null page in showGoods: it shows the request-error
   * view with a retry button and clears the list. Load-more failures go to the inner class's own
   * onFailure instead.
   */
  @Override
  public void onFailure(MtopResponse response) {

    recyclerView.setRefreshing(false);
    errorImage.setImageResource(R.drawable.taopai_image_goods_list_request_error);
    errorText.setText("任务列表加载失败");
    errorLayout.setVisibility(View.VISIBLE);
    goodsAdapter.clear();
    resendButton.setVisibility(View.VISIBLE);
    setLoadingVisible(false);
  }

  /**
   * Updates the count label from the adapter's selected list and copies the reported list into
   * selectedItems. It enables confirm only while at least one good is selected.
   */
  @Override
  public void onItemSelected(GoodsListItemModel item, ArrayList<GoodsListItemModel> list) {
    ArrayList<GoodsListItemModel> selectedList = goodsAdapter.getSelectedList();
    if (selectedList != null) {
      tvNum.setText(goodsAdapter.getSelectedList().size() + "/");
    }
    this.selectedItems.clear();
    this.selectedItems.addAll(list);
    if (selectedList.size() > 0) {
      confirmButton.setEnabled(true);
    } else {
      confirmButton.setEnabled(false);
    }
  }

  @Override
  public void onLoadMore() {
    // Loads more only when the footer allows it and the list has rows, so a scroll on an empty or
    // error view sends no request. The footer shows loading until the reply sets it to end, idle
    // or error.
    if (loadMoreFooter.canLoadMore() && goodsAdapter.getItemCount() > 0) {
      loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
      loadMore();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRefresh() {
    refreshData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 页面
    UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
    // Reports this screen to the UT analytics tracker as "Page_itemlist", with the common property
    // map, each time it comes to the front.
    tracker.updatePageName(this, "Page_itemlist");
    tracker.updatePageProperties(this, new TPUTUtil.CommonMap());
  }

  /**
   * Reply to the first-page request sent by refreshData.
   */
  public void onSuccess(FetchGoodsResultModel result) {
    showGoods(result);
  }

  /**
   * System failures are shown the same way as ordinary first-page failures.
   */
  public void onSystemFailure(MtopResponse response) {
    onFailure(response);
  }

  /**
   * Handles the reply to one load-more request, and its own membership in loadMoreListeners
   * decides whether that reply is still current. Failure calls inside it resolve to its own
   * onFailure, not the activity's, so a failed page only marks the footer and keeps the rows
   * already shown.
   */
  private class LoadMoreMtopListener implements MtopRequestListener<FetchGoodsResultModel> {
    public void onSuccess(FetchGoodsResultModel result) {
      if (!loadMoreListeners.contains(this)) {
        return;
      }
      appendGoods(result);
    }

    public void onSystemFailure(MtopResponse response) {
      onFailure(response);
    }

    /**
     * Adds a page's rows to the adapter without restoring preselection, then advances the page
     * counter. It sets the footer to the end state when hasNext is false, or back to idle
     * otherwise. A null page or data list counts as a failure of this request.
     */
    public void appendGoods(FetchGoodsResultModel itemsPageModel) {
      if (itemsPageModel == null || itemsPageModel.data == null) {
        onFailure(null);
        return;
      }
      loadMoreListeners.remove(this);
      mCurrentPage++;
      List<GoodsListItemModel> items = new ArrayList<>();
      for (FetchGoodsResultModel.GoodsItemDTO item : itemsPageModel.data) {
        GoodsListItemModel itemModel = new GoodsListItemModel(item);
        items.add(itemModel);
      }
      goodsAdapter.addItems(items);
      if (!itemsPageModel.hasNext) {
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
      } else {
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
      }
    }

    /**
     * Removes this listener and shows the footer error only if the listener was still pending. A
     * listener that refreshData dropped, or one already handled, leaves the footer alone.
     */
    @Override
    public void onFailure(MtopResponse response) {
      if (!loadMoreListeners.remove(this)) {
        return;
      }
      loadMoreFooter.setStatus(LoadMoreFooterView.Status.ERROR);
    }
  }
}
