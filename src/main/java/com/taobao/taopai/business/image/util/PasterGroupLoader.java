/*
 * Loads sticker groups for the image editor along one of two paths, fixed once in the constructor
 * by a remote boolean flag. With the flag on, which is the default, it asks DataService for
 * material types, then sends one paster-data request per type and builds a PasterGroup from each
 * reply, reporting success when the shared list holds one group per type. With the flag off, it
 * loads a mapping of sticker ids to URLs, keeps the entries for the used sticker ids (or the
 * default and hot entries), downloads each URL as text and parses each text into a PasterGroup.
 * Results and errors reach the caller through OnPasterLoaderListener.
 */
package com.taobao.taopai.business.image.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.business.image.edit.entities.PasterGroup;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.paster.MaterialType;
import com.taobao.taopai.business.request.paster.PasterData;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.logging.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PasterGroupLoader {
  private static final String TAG = "PasterGroupLoader";
  private StickerMappingLoader mappingLoader;
  /**
   * Created on the first getInstance call; every later call returns this object and ignores its
   * arguments.
   */
  private static PasterGroupLoader instance;
  private Context mContext;
  private boolean useNewRequest = true;
  private static final String HOT_ID = "hot";
  private static final String DEFAULT_ID = "default";
  private TaopaiParams params;

  private PasterGroupLoader(Context context, TaopaiParams params) {
    this.params = params;
    // Read only here, so the branch that loadPasters takes is fixed for the life of the singleton.
    this.useNewRequest = OrangeUtil.getBooleanOrDefault("imageStickerNewRequest", true);
    // On the new-request path the method returns early, leaving mContext and mappingLoader null;
    // only the legacy branch of loadPasters uses them.
    if (useNewRequest) {
      return;
    }
    mContext = context.getApplicationContext();
    mappingLoader = new StickerMappingLoader(context);
  }

  public static PasterGroupLoader getInstance(Context context, TaopaiParams params) {
    if (instance == null) {
      // The params from this first call are the ones every later load uses.
      instance = new PasterGroupLoader(context, params);
    }
    return instance;
  }

  public void loadPasters(List<String> usedStickerIds, @NonNull final OnPasterLoaderListener listener) {
    if (useNewRequest) {
      // The subscribe callback gets either the type list or an exception, and passes both on to
      // loadPasterGroups.
      DataService.getInstance().getMaterialTypes(5, null, params.getImageStickerTemplateId(), 2)
              .subscribe((materialTypes, exception) -> loadPasterGroups(listener, materialTypes, exception));
    } else {
      mappingLoader.loadMapping(new StickerMappingLoader.OnMappingCallback() {
        @Override
        public void onMappingSuccess(StickerMappingLoader.Mapping mapping) {
          // Picks the mapping entries whose URLs will be downloaded; their order sets the order of
          // the URL list below.
          List<StickerMappingLoader.MappingItem> selMappingItems = filterMappingItems(usedStickerIds, mapping.mapping);
          List<String> urls = new ArrayList<>();
          for (StickerMappingLoader.MappingItem mappingItem : selMappingItems) {
            urls.add(mappingItem.url);
          }
          // The wrapper is built from the full URL list and serves as the listener for every
          // download below; its onFinish hands back the collected texts.
          MultipleDownloadListenerWrapper listenerWrapper = new MultipleDownloadListenerWrapper(urls, new MultipleDownloadListenerWrapper.MultipleTextListener() {
            @Override
            public void onFinish(List<String> elements) {
              List<PasterGroup> groups = new ArrayList<>();
              // The try surrounds the whole loop, so a parse error ends it there. For example,
              // with three texts where the second fails, the caller gets a list with just one
              // group.
              try {
                for (String item : elements) {
                  groups.add(JSON.parseObject(item, PasterGroup.class));
                }
              } catch (Exception e) {
                Log.e(TAG, "Parse photo sticker error: ", e);
              }
              listener.onLoaderSuccess(groups);
            }

            @Override
            public void onFail(String errorMsg) {
              listener.onLoaderFail(errorMsg);
            }
          });
          Charset gbk = null;
          try {
            // If this lookup throws, gbk stays null and is passed to each download as it is.
            gbk = Charset.forName("gbk");
          } catch (Throwable e) {
            Log.e(TAG, "gbk charset not supported", e);
          }
          for (String url : urls) {
            new TextDownloader(mContext).download(url, gbk, listenerWrapper);
          }
        }

        @Override
        public void onMappingFailed(String errorMsg) {
          listener.onLoaderFail(errorMsg);
        }
      });
    }
  }

  /**
   * For each selected id, keeps the first mapping item whose id matches it, ignoring case. For ids
   * ["A","x"] and items [a, b, default, hot], the result is [a]. A repeated id adds its item
   * again. If nothing matches, or no ids are given, the default and hot items are returned
   * instead, in mapping order. If the mapping has neither, the list is empty and no download
   * starts.
   */
  private List<StickerMappingLoader.MappingItem> filterMappingItems(List<String> selStickerIds, List<StickerMappingLoader.MappingItem> mappingItems) {
    List<StickerMappingLoader.MappingItem> selMappingItems = new ArrayList<>();
    if (!Collections.isEmpty(selStickerIds)) {
      for (String id : selStickerIds) {
        for (StickerMappingLoader.MappingItem mappingItem : mappingItems) {
          if (id.equalsIgnoreCase(mappingItem.id)) {
            selMappingItems.add(mappingItem);
            break;
          }
        }
      }
    }
    if (Collections.isEmpty(selMappingItems)) {
      for (StickerMappingLoader.MappingItem mappingItem : mappingItems) {
        if (DEFAULT_ID.equalsIgnoreCase(mappingItem.id)) { // 若没有选择贴纸，兜底默认贴纸
          selMappingItems.add(mappingItem);
        } else if (HOT_ID.equalsIgnoreCase(mappingItem.id)) {// 若没有选择贴纸，同时兜底hot贴纸
          selMappingItems.add(mappingItem);
        }
      }
    }
    return selMappingItems;
  }

  final void loadPasterGroups(OnPasterLoaderListener listener, List<MaterialType> result, Throwable exception) {
    if (result != null) {
      // This one list is shared by the callbacks of every per-type request, so groups go in as
      // replies arrive, not in type order.
      ArrayList<PasterGroup> list = new ArrayList<>();
      for (final MaterialType type : result) {
        DataService.getInstance().getPasterData(null, 1, 200, 5, params.getImageStickerTemplateId(), type.categoryId)
                .subscribe((pasterData, throwable) -> onGroupLoaded(type, list, result, listener, pasterData, throwable));
      }
    } else {
      listener.onLoaderFail(exception != null ? exception.getMessage() : null);
    }
  }

  /**
   * Success fires only when the list size equals the number of types. With three types, it fires
   * on the third reply that carries data. A reply without data reports failure and adds no group,
   * so the count can't reach the total after that.
   */
  static final void onGroupLoaded(MaterialType type, List<PasterGroup> list, List<MaterialType> result, OnPasterLoaderListener listener, PasterData pasterData, Throwable throwable) throws Exception {
    if (pasterData != null && pasterData.items != null) {
      List<Paster> pasters = new ArrayList<>();
      for (PasterItemBean pic : pasterData.items) {
        Paster paster = new Paster();
        // Each paster keeps only the item's zip URL as its image URL.
        paster.setImgUrl(pic.zipUrl);
        pasters.add(paster);
      }
      PasterGroup group = new PasterGroup();
      group.setName(type.name);
      group.setList(pasters);
      list.add(group);

      if (list.size() == result.size()) {
        listener.onLoaderSuccess(list);
      }
    } else {
      listener.onLoaderFail(throwable != null ? throwable.getMessage() : null);
    }
  }


  public interface OnPasterLoaderListener {
    void onLoaderSuccess(List<PasterGroup> pasterGroups);

    void onLoaderFail(String errorMsg);
  }
}
