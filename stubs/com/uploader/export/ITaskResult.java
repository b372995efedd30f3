// Stand-in for the file uploader SDK (com.uploader), which can't be had; the upload server is
// not reached: the result of one upload.
package com.uploader.export;

import java.util.Map;

public interface ITaskResult {

    String getFileUrl();

    String getBizResult();

    Map<String, String> getResult();
}
