/*
 * Reports preload progress and completion, each with a total count, host lists, failed hosts and a
 * success flag.
 */
package com.taobao.idlefish.protocol.image;

import java.io.Serializable;
import java.util.List;

public interface ImagePreloadListener extends Serializable {

    void onProgress(int totalCount, List<String> hosts, List<String> failedHosts, boolean isSuccess);

    void onPreloadComplete(int totalCount, List<String> hosts, List<String> failedHosts, boolean isSuccess);
}
