/*
 * Builds the image editor's hub screen: a toolbar showing the current page as "n/total", a bottom
 * row of tool buttons, and a confirm button that requests an image merge. On view creation it
 * registers an observer on the module's editor session, loads tool group descriptors from the
 * customizer config or a built-in default, and adds one button per "bottomToolSet" group; clicking
 * a button opens that module through PluginCompat. The observer reveals the toolset once the image
 * is loaded, refreshes the title and overlay modules on page changes, and hides the toolset or
 * slides the toolbar away while a custom module is open. Back presses, from the key listener or
 * the home arrow, show a quit dialog whose OK result finishes the activity.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.imageedit.module.hub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.util.Utils;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.mediaeditor.ImageEditor;
import com.taobao.taopai.container.edit.module.ModuleConfig;
import com.taobao.taopai.container.edit.module.descriptor.ModuleGroupDescriptor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.custom.api.edit.EditorImageToolCustomizer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HubFragment extends CustomFragment<HubModule> {

  private Toolbar mToolbar;
  private LinearLayout mToolsetLayout;
  private TextView mSureView;
  private ActionBar mActionBar;

  private EditorImageToolCustomizer mCustomizerTool;
  private HashMap<String, Integer> mResourceMap;
  /**
   * Groups descriptors by their "category" property; only the "bottomToolSet" list is used for
   * buttons.
   */
  private HashMap<String, List<ModuleGroupDescriptor>> mModuleGroupItems;
  private List<ModuleGroupDescriptor> mToolsetModuleGroups;
  /**
   * Keyed by showName, matching the tag set on each button, so the click listener can find the
   * descriptor; a duplicate showName replaces the earlier entry.
   */
  private HashMap<String, ModuleGroupDescriptor> mModuleGroupIndexMap;

  private MediaEditorSession editorSession;
  private ImageEditor imageEditor;
  private PluginCompat pluginCompat;

  public static final String DEFAULT_ICON_NAME = "icon_default";
  public final static int REQUEST_CODE_FINISH = 1;

  private View mView;

  public enum ContentType {
    RESOURCE,
    URL,
    UNKNOWN
  }

  public static ContentType getContentType(String src) {
    if (TextUtils.isEmpty(src)) {
      return ContentType.UNKNOWN;
    }

    if (src.startsWith("@resid")) {
      return ContentType.RESOURCE;
    } else if (src.startsWith("@url")) {
      return ContentType.URL;
    }
    return ContentType.URL;
  }

  private IObserver observer = new IObserver() {
    @Override
    public void onPlayStateChanged(String command, Object object) {

    }

    @Override
    public void onEditorDataChanged(String command) {
      switch (command) {
        // The toolset starts hidden in initView and is shown here only once the image reports
        // STATE_LOADED.
        case "state_data_image_state_change":
          if (imageEditor.getCurrentImageState().equals(ImageEditor.STATE_LOADED)) {
            mToolsetLayout.setVisibility(View.VISIBLE);
          }
          break;
        // On a page switch the title is recomputed and every "Overlay" group is shown again for
        // the new page.
        case "state_data_image_page_change":
          updateActionbarTitle(imageEditor.getCurrentPage());
          for (ModuleGroupDescriptor descriptor : mToolsetModuleGroups) {
            if (descriptor.autoShowType.equals("Overlay")) {
              pluginCompat.showOverlayModule(descriptor.groupName, null);
            }
          }
          break;
      }
    }

    @Override
    public void onCommandResponse(String command, Object object) {
      switch (command) {
        case "plugin_image_editor_module":
          Map<String, Object> pluginMap = (Map<String, Object>) object;
          String action = (String) pluginMap.get("action");
          // Opening a custom module hides the toolset; for Graffiti or Mosaic the toolbar also
          // slides up by its height plus the status bar height so it leaves the screen, and
          // closing restores translation 0.
          if (action.equals("showCustomModule")) {
            mToolsetLayout.setVisibility(View.GONE);
            if (pluginMap.get("module_name").equals("Graffiti") || pluginMap.get("module_name").equals("Mosaic")) {
              mToolbar.animate().translationY(-(mToolbar.getHeight() + Utils.getStatusBarHeight(getContext()))).start();
            }
          } else if (action.equals("closeCustomModule") || action.equals("closePanelModule")) {
            mToolsetLayout.setVisibility(View.VISIBLE);
            if (pluginMap.get("module_name").equals("Graffiti") || pluginMap.get("module_name").equals("Mosaic")) {
              mToolbar.animate().translationY(0f).start();
            }
          }
          break;
      }
    }
  };

  private final View.OnClickListener mOpenPanelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The button's tag is its descriptor's showName, so this lookup uses the same key
      // addToolsetItem stored.
      ModuleGroupDescriptor descriptor = mModuleGroupIndexMap.get(v.getTag());
      buriedPoint(descriptor);
      Bundle params = new Bundle();
      // Filter gets "from"="image"; Tag groups are told apart only by their escaped show names,
      // one setting good_mode true and the other false.
      if (descriptor.groupName.equals("Filter")) {
        params.putString("from", "image");
      } else if (descriptor.showName.equals("\u5546\u54c1") && descriptor.groupName.equals("Tag")) {
        params.putBoolean("good_mode", true);
      } else if (descriptor.showName.equals("\u6807\u7b7e") && descriptor.groupName.equals("Tag")) {
        params.putBoolean("good_mode", false);
      }
      pluginCompat.showImageEditorModule(descriptor.groupName, params);
    }
  };

  private void buriedPoint(ModuleGroupDescriptor descriptor) {
    if (descriptor == null || descriptor.groupName == null) return;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.lay_default_image_editor_hub, container, false);
  }

  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Order matters: initData must run before initView, which reads mToolsetModuleGroups and
    // resolves icons through mResourceMap.
    this.mView = view;
    editorSession = getModule().getEditorSession();
    editorSession.addObserver(observer);
    imageEditor = editorSession.getImageEditor();
    pluginCompat = new PluginCompat(editorSession);
    initData();
    initView(view);
  }

  private void initView(View view) {
    View preview = getActivity().findViewById(R.id.ly_image_edit_viewpager);
    FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) preview.getLayoutParams();
    // Reserves a bottom margin of 73 + 18 = 91 dp on the activity's preview pager.
    fl.setMargins(0, 0, 0, dp2px(73 + 18));
    preview.setLayoutParams(fl);

    setupActionBar(view);
    initKeyEvent(view);

    mToolsetLayout = (LinearLayout) view.findViewById(R.id.ly_taopai_image_toolset);
    mToolsetLayout.setVisibility(View.GONE);
    mSureView = (TextView)view.findViewById(R.id.ensure);
    mSureView.setOnClickListener((v) -> {
      pluginCompat.requestImageMerge();
    });

    // Each Overlay group is shown through a post on the toolset layout, so it runs from the
    // message queue after initView has returned.
    for (ModuleGroupDescriptor descriptor : mToolsetModuleGroups) {
      addToolsetItem(descriptor);
      if (descriptor.autoShowType.equals("Overlay")) {
        mToolsetLayout.post(new Runnable() {
          @Override
          public void run() {
            pluginCompat.showOverlayModule(descriptor.groupName, null);
          }
        });
      }
    }
  }

  /**
   * The listener consumes only the back key's ACTION_UP, turning it into the quit dialog; the
   * matching ACTION_DOWN and every other key return false. The view must hold focus to receive
   * keys, which onResume arranges.
   */
  private void initKeyEvent(View view) {
    view.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          showAlert();
        } else {
          return false;
        }
        return true;
      }
    });
  }

  /**
   * Runs last from setupActionBar, so the gray title and arrow set there end up white, then sets
   * the initial title for page 0.
   */
  private void setupActionbar() {
    mToolbar.setTitleTextColor(Color.WHITE);
    Drawable arrow = mToolbar.getNavigationIcon();
    if (arrow != null) {
      arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }
    updateActionbarTitle(0);
  }

  /**
   * Installs the fragment's toolbar as the activity's support action bar and enables the home
   * arrow, whose click reaches onOptionsItemSelected.
   */
  private void setupActionBar(View view) {
    mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    mToolbar.setTitleTextColor(getResources().getColor(R.color.taopai_pissarro_gray));

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(mToolbar);
    mActionBar = activity.getSupportActionBar();

    setHasOptionsMenu(true);
    mActionBar.setDisplayHomeAsUpEnabled(true);
    mActionBar.setDisplayShowTitleEnabled(true);

    ViewCompat.setElevation(mToolbar, 2f);

    Drawable arrow = mToolbar.getNavigationIcon();
    if (arrow != null) {
      arrow.setColorFilter(getResources().getColor(R.color.taopai_pissarro_gray), PorterDuff.Mode.SRC_ATOP);
    }

    setupActionbar();
  }

  /**
   * The page index is zero-based; for page 0 of 3 images the title reads "1/3".
   */
  private void updateActionbarTitle(int page) {
    mActionBar.setTitle((page + 1) + "/" + imageEditor.getImageSize());
  }

  private void showAlert() {
    // The dialog is built with this fragment and REQUEST_CODE_FINISH, which is how its result
    // returns to onActivityResult; state-loss-allowed showing lets it appear after state is saved.
    new AlertDialogFragment.Builder()
            .setMessage(R.string.taopai_image_edit_quit_message)
            .setPositiveButton(R.string.taopai_recorder_dlg_record_quit_confirm)
            .setNegativeButton(R.string.taopai_cancel)
            .setCancelable(false)
            .setRequestCode(REQUEST_CODE_FINISH)
            .build(this, REQUEST_CODE_FINISH)
            .showAllowingStateLoss(getFragmentManager(), null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case REQUEST_CODE_FINISH:
        // Only RESULT_OK for the quit request finishes the activity; a cancel leaves the editor
        // open.
        if (Activity.RESULT_OK == resultCode) {
          getActivity().finish();
        }
        break;
      default:
        break;
    }

  }

  private void addToolsetItem(ModuleGroupDescriptor descriptor) {
    TextView name = new TextView(getActivity());
    name.setTextColor(Color.WHITE);
    name.setCompoundDrawablePadding(dp2px(5));
    // The button text falls back to an escaped default when the descriptor has no "name" property.
    name.setText(descriptor.getProperty("name", "\u6a21\u5757"));
    name.setOnClickListener(mOpenPanelClickListener);
    name.setTag(descriptor.showName);
    mModuleGroupIndexMap.put(descriptor.showName, descriptor);
    name.setGravity(Gravity.CENTER);
    String icon = descriptor.getProperty("icon", DEFAULT_ICON_NAME);

    Drawable drawable;
    // Only "@resid" icons are resolved through getResId; URL or unknown sources use the generic
    // effect drawable.
    if (ContentType.RESOURCE == getContentType(icon)) {
      drawable = getActivity().getResources().getDrawable(getResId(icon));
    } else {
      drawable = getActivity().getResources().getDrawable(R.drawable.taopai_icon_edittool_effect);
    }
    int w = drawable.getIntrinsicWidth();
    int h = drawable.getIntrinsicHeight();
    int iconsize = dp2px(32);
    // The icon is 32 dp wide with height scaled from the intrinsic aspect ratio using integer
    // math: a 64x48 drawable gives 48*32/64 = 24, so dp2px(24).
    drawable.setBounds(0, 0, iconsize, dp2px(h * 32 / w));
    name.setCompoundDrawables(null, drawable, null, null);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // These margins are raw pixels, not dp.
    params.leftMargin = 40;
    params.rightMargin = 40;
    mToolsetLayout.addView(name, params);
  }

  private void mapInnerResource() {
    mResourceMap.put("@resid:icon_edittool_image_filter", R.drawable.taopai_ic_new_filter);
    mResourceMap.put("@resid:icon_edittool_image_paster", R.drawable.taopai_ic_new_sticker);
    mResourceMap.put("@resid:icon_edittool_image_edit", R.drawable.taopai_ic_new_edit);
    mResourceMap.put("@resid:icon_edittool_image_cut", R.drawable.taopai_ic_cut);
    mResourceMap.put("@resid:icon_edittool_image_goods", R.drawable.taopai_social_goods);
    mResourceMap.put("@resid:icon_edittool_image_tags", R.drawable.taopai_ic_new_tag);
  }

  /**
   * Looks up the built-in map first, then CustomManager; Integer.MIN_VALUE from CustomManager
   * means not found and yields the generic effect drawable.
   */
  public final int getResId(String source) {

    int resid;

    if (mResourceMap.containsKey(source)) {
      resid = mResourceMap.get(source);
    } else {
      resid = CustomManager.getInstance().getResourceId(source);
      if (resid == Integer.MIN_VALUE) {
        return R.drawable.taopai_icon_edittool_effect;
      }
    }
    return resid;
  }


  private void initData() {
    mResourceMap = new HashMap<>();
    mModuleGroupItems = new HashMap<>();
    mModuleGroupIndexMap = new HashMap<>();
    // Customizer 5 is used only if it is an EditorImageToolCustomizer; a null config from it or no
    // customizer falls back to ModuleConfig's built-in JSON.
    TaopaiCustomizer customizer = CustomManager.getInstance().getCustomizer(5);
    if (customizer instanceof EditorImageToolCustomizer) {
      mCustomizerTool = (EditorImageToolCustomizer) customizer;
    }
    mapInnerResource();
    try {
      JSONObject json = null;
      if (mCustomizerTool != null) {
        json = mCustomizerTool.getConfig();
      }
      if (json == null) {
        json = new JSONObject(ModuleConfig.buildImageModuleConfig());
      }
      JSONArray groups = json.optJSONArray("groups");
      // A missing "groups" array skips the loop; entries that fromJson cannot parse are skipped,
      // and groups without "category" go under "default".
      for (int i = 0; groups != null && i < groups.length(); ++i) {
        ModuleGroupDescriptor groupDescriptor = ModuleGroupDescriptor.fromJson(groups.optJSONObject(i));
        if (groupDescriptor == null) {
          continue;
        }
        String category = groupDescriptor.getProperty("category", "default");
        List<ModuleGroupDescriptor> moduleGroups = null;
        if (mModuleGroupItems.containsKey(category)) {
          moduleGroups = mModuleGroupItems.get(category);
        } else {
          moduleGroups = new LinkedList<>();
          mModuleGroupItems.put(category, moduleGroups);
        }
        moduleGroups.add(groupDescriptor);
      }
    } catch (JSONException e) {
      // A JSONException returns before mToolsetModuleGroups is assigned.
      return;
    }
    mToolsetModuleGroups = mModuleGroupItems.get("bottomToolSet");//底部工具栏
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      showAlert();
    }
    return super.onOptionsItemSelected(item);
  }

  public int dp2px(float dp) {
    final float scale = getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
    // 0.5 = 8.
    return (int) (dp * scale + 0.5f);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes the observer registered in onViewCreated so the session stops calling into this
    // fragment.
    editorSession.removeObserver(observer);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mView != null) {
      // Dropping focus on pause stops the key listener from receiving back presses while the
      // fragment is not resumed.
      mView.setFocusableInTouchMode(false);
      mView.clearFocus();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mView != null) {
      // Focus is restored 200 ms after resuming, so the back-key listener works again.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          mView.setFocusableInTouchMode(true);
          mView.requestFocus();
        }
      }, 200);
    }
  }
}
