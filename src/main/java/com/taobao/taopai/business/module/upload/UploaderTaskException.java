package com.taobao.taopai.business.module.upload;

import com.uploader.export.TaskError;

/**
 * An upload the uploader failed, with its error.
 */
public class UploaderTaskException extends Exception {

    public final TaskError error;

    public UploaderTaskException(TaskError error) {
        super(error == null ? null : error.code + ": " + error.info);
        this.error = error;
    }
}
