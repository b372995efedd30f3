/*
 * Collects the results of several text downloads and reports them once, in the order of the URL
 * list rather than the order in which they finished.
 */
package com.taobao.taopai.business.image.util;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultipleDownloadListenerWrapper implements TextDownloader.TextDownloadListener {

    public interface MultipleTextListener {
        void onFinish(List<String> textList);

        void onFail(String error);
    }

    public class TextSortBean implements Comparable {

        public String text;
        public int seq;

        /**
         * Orders beans by ascending position in urls.
         */
        public int compareSeq(@NonNull TextSortBean another) {
            return this.seq - another.seq;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            return compareSeq((TextSortBean) o);
        }
    }

    private List<String> urls;
    private List<TextSortBean> results = new ArrayList<>();
    private MultipleTextListener listener;
    /**
     * Counts finished downloads; the full set is reached when this equals urls.size().
     */
    private int completedCount;

    public MultipleDownloadListenerWrapper(List<String> urls, MultipleTextListener listener) {
        this.urls = urls;
        this.listener = listener;
    }

    /**
     * Forwards each failure at once. Results collected so far are kept, and the count still waits
     * for a finish from every URL.
     */
    @Override
    public void onFail(String error) {
        listener.onFail(error);
    }

    /**
     * Tags each result with its URL's index in urls and sorts by that index once every URL has
     * reported. For example, with urls a, b, c finishing in the order c, a, b, the tags are 2, 0,
     * 1 and the texts are handed on in the order a, b, c. A URL not in the list gets index -1 and
     * sorts first.
     */
    @Override
    public void onFinish(String url, String result) {
        TextSortBean bean = new TextSortBean();
        bean.text = result;
        bean.seq = urls.indexOf(url);
        results.add(bean);
        completedCount += 1;
        if (completedCount == urls.size()) {
            Collections.sort(results);
            List<String> textList = new ArrayList<>();
            for (TextSortBean s : results) {
                textList.add(s.text);
            }
            listener.onFinish(textList);
        }
    }
}
