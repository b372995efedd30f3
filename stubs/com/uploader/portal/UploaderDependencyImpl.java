// Stand-in for the file uploader SDK's portal (com.uploader.portal), which can't be had:
// what the uploader is set up with.
package com.uploader.portal;

import android.content.Context;

import com.uploader.export.IUploaderDependency;

public class UploaderDependencyImpl implements IUploaderDependency {

    private final Context context;
    private final UploaderEnvironmentImpl environment;
    private final UploaderLogImpl log;
    private final UploaderStatisticsImpl statistics;

    public UploaderDependencyImpl(Context context, UploaderEnvironmentImpl environment, UploaderLogImpl log, UploaderStatisticsImpl statistics) {
        this.context = context;
        this.environment = environment;
        this.log = log;
        this.statistics = statistics;
    }
}
