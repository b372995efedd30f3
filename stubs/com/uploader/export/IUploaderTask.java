// Stand-in for the file uploader SDK (com.uploader), which can't be had; the upload server is
// not reached: a task to upload, its file and business type.
package com.uploader.export;

import java.util.Map;

public interface IUploaderTask {

    String getBizType();

    String getFilePath();

    String getFileType();

    Map<String, String> getMetaInfo();
}
