// Stand-in for the file uploader SDK (com.uploader), which can't be had; the upload server is
// not reached: the upload manager.
package com.uploader.export;

import android.content.Context;
import android.os.Handler;

public interface IUploaderManager {

    boolean initialize(Context context, IUploaderDependency dependency);

    boolean uploadAsync(IUploaderTask task, ITaskListener listener, Handler handler);

    boolean cancelAsync(IUploaderTask task);
}
