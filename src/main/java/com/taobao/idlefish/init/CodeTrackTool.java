package com.taobao.idlefish.init;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 代码埋点: the product pages whose code paths are tracked, the links between them, and the stacks
 * recorded per page. Switched on and filled by CodeTrackConfig from the "codeTrack" config.
 */
public class CodeTrackTool {

    public static final int FISH_GoodsDetail = 1;
    public static final int FISH_NewPublish = 2;
    public static final int FISH_EditPage = 3;
    public static final int FISH_ChatPage = 4;

    public static volatile boolean isOpen = false;
    public static volatile boolean isInited = false;

    public static final StackTraceElementMap stackTraceElementMap = new StackTraceElementMap();

    /** The registered pages by key, taken from stackTraceElementMap once it is filled. */
    public static SparseArray<StackTraceElementMap.FishType> CODE_STACKTRACE_ELEMENT_MAP;

    /** Recorded stacks per page name, by stack hash. */
    public static final Map<String, Map<Integer, StackInfo>> productPageStackMap = new ConcurrentHashMap<>();

    /**
     * One recorded code path.
     */
    public static class StackInfo {
    }

    /**
     * Pages by key and which pages link to which.
     */
    public static class StackTraceElementMap {
        private final SparseArray<FishType> pages = new SparseArray<>();
        private final SparseArray<List<Integer>> links = new SparseArray<>();

        public class FishType {
            public final int key;
            public final String pageName;

            public FishType(int key, String pageName) {
                this.key = key;
                this.pageName = pageName;
            }
        }

        public synchronized void put(int key, FishType type) {
            pages.put(key, type);
        }

        public synchronized SparseArray<FishType> getPageList() {
            return pages.clone();
        }

        public synchronized void addLink(int from, int to) {
            List<Integer> targets = links.get(from);
            if (targets == null) {
                targets = new ArrayList<>();
                links.put(from, targets);
            }
            if (!targets.contains(to)) {
                targets.add(to);
            }
        }
    }
}
