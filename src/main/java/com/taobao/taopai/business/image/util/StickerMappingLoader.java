/*
 * Fetches the sticker mapping (a list of id, desc and url entries) from a URL supplied by
 * OrangeUtil, and caches it for six hours. The time of the last successful download is kept in the
 * default SharedPreferences. If the downloader's cache file exists and is recent enough, the file
 * is read on AsyncTask's serial executor; otherwise it is deleted and downloaded again. Either
 * way, parsing and both callbacks run on the main thread through a main-looper Handler.
 */
package com.taobao.taopai.business.image.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.adaptive.download.DownloadListener;
import com.taobao.taopai.business.image.adaptive.download.Downloader;
import com.taobao.taopai.business.image.adaptive.download.Options;
import com.taobao.taopai.business.util.OrangeUtil;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class StickerMappingLoader {
  /**
   * 6 × 3600 × 1000 = 21,600,000 ms, which still fits in int arithmetic before the widening to
   * long.
   */
  public static final long CACHE_VALIDITY_INTERVAL = 6 * 3600 * 1000;//6 hours

  private Handler mHandler = new Handler(Looper.getMainLooper());
  private SharedPreferences mSharedPreferences;
  private Downloader downloader;
  private Mapping mapping;

  private static final String KEY_TIMESTAMP = "timestamp";
  private Context mContext;

  public StickerMappingLoader(Context context) {
    mContext = context;
    this.downloader = Pissarro.getDownloader();
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public void loadMapping(final OnMappingCallback callback) {
    Options options = new Options();
    options.setUrl(OrangeUtil.getNewStickerUrl());
    options.setContext(mContext);
    // With no stored time the default is 0, so the elapsed time is huge and the cache counts as
    // expired. A download made 7 hours ago gives 25,200,000 > 21,600,000, which also means a fresh
    // download.
    final long lastTimestamp = mSharedPreferences.getLong(KEY_TIMESTAMP, 0);
    boolean notExpired = System.currentTimeMillis() - lastTimestamp <= CACHE_VALIDITY_INTERVAL;
    final File cacheFile = downloader.getCacheFile(options);
    if (cacheFile.exists() && notExpired) {
      //读取本地数据
      AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
        @Override
        public void run() {
          try {
            String mappingStr = FileUtils.readFileText(cacheFile, StandardCharsets.UTF_8);
            parseMapping(mappingStr, callback);
          } catch (Exception e) {
            // Only a read error lands here, since parsing runs later on the main thread. Deleting
            // the file makes the next call download it again.
            FileUtils.deleteFile(cacheFile);
            final String errorString = String.valueOf(e.getMessage());
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                callback.onMappingFailed(errorString);
              }
            });
          }
        }
      });
    } else {
      //请求网络
      FileUtils.deleteFile(cacheFile);
      downloader.download(options, new DownloadListener() {
        @Override
        public void onDownloadFinish(String url, String resultPath) {
          // The time is saved with a synchronous commit before the file is read, so a later read
          // error does not clear it.
          mSharedPreferences.edit().putLong(KEY_TIMESTAMP, System.currentTimeMillis()).commit();
          String mappingStr = FileUtils.readFileText(new File(resultPath), StandardCharsets.UTF_8);
          parseMapping(mappingStr, callback);
        }

        @Override
        public void onDownloadError(String url, final String errorString) {
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onMappingFailed(errorString);
            }
          });
        }
      });
    }
  }

  /**
   * Posts to the main thread, so the fastjson parse and onMappingSuccess both run there, and the
   * parsed result is also kept in the mapping field.
   */
  private void parseMapping(final String mappingStr, final OnMappingCallback callback) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        mapping = JSON.parseObject(mappingStr, Mapping.class);
        callback.onMappingSuccess(mapping);
      }
    });
  }

  public interface OnMappingCallback {
    void onMappingSuccess(Mapping mapping);
    void onMappingFailed(String errorString);
  }

  /**
   * fastjson fills these public fields by name, so the JSON keys must be "mapping", "id", "desc"
   * and "url".
   */
  public static class Mapping implements Serializable {
    public List<MappingItem> mapping;

    @Override
    public String toString() {
      return "Mapping{" +
          "mapping=" + mapping +
          '}';
    }
  }

  public static class MappingItem implements Serializable {
    public String id;
    public String desc;
    public String url;

    @Override
    public String toString() {
      return "MappingItem{" +
          "id='" + id + '\'' +
          ", desc='" + desc + '\'' +
          ", url='" + url + '\'' +
          '}';
    }
  }

}
