/*
 * Fetches the content of a URL as text through the shared Pissarro downloader, reading the file
 * from the downloader's cache whenever it exists, with no expiry check. Cached files are read on
 * AsyncTask's serial executor and fresh ones in the download callback. Both outcomes reach the
 * listener on the main thread through notifyFinish and notifyFail.
 */
package com.taobao.taopai.business.image.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.adaptive.download.DownloadListener;
import com.taobao.taopai.business.image.adaptive.download.Downloader;
import com.taobao.taopai.business.image.adaptive.download.Options;

import java.io.File;
import java.nio.charset.Charset;

public class TextDownloader {
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private Downloader downloader;
  public Context mContext;


  public TextDownloader(Context context) {
    mContext = context;
    this.downloader = Pissarro.getDownloader();
  }

  public interface TextDownloadListener {
    void onFinish(String url, String text);

    void onFail(String errorMsg);
  }

  private void notifyFinish(final String url, final String text, final TextDownloadListener listener) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onFinish(url, text);
      }
    });
  }

  private void notifyFail(final String errorMsg, final TextDownloadListener listener) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onFail(errorMsg);
      }
    });
  }


  public void download(final String url, final TextDownloadListener listener) {
    // Uses the platform default charset when the caller names none.
    download(url, Charset.defaultCharset(), listener);
  }


  public void download(final String url, final Charset charset, final TextDownloadListener listener) {
    final Options options = new Options(url, mContext);
    final File cacheFile = downloader.getCacheFile(options);
    // Any existing cache file is used, however old it is; only a missing file starts a network
    // download.
    if (cacheFile.exists()) {
      AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
        @Override
        public void run() {
          String text = FileUtils.readFileText(cacheFile, charset);
          // On the cache path the listener gets the requested URL, while on the network path it
          // gets the URL the downloader reports.
          notifyFinish(url, text, listener);
        }
      });
    } else {
      downloader.download(options, new DownloadListener() {
        @Override
        public void onDownloadFinish(String downloadedUrl, String resultPath) {
          File file = new File(resultPath);
          String text = FileUtils.readFileText(file, charset);
          notifyFinish(downloadedUrl, text, listener);
        }

        @Override
        public void onDownloadError(String downloadedUrl, String errorMsg) {
          notifyFail(errorMsg, listener);
        }
      });
    }
  }
}
