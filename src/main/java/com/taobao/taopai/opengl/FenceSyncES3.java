/*
 * ES3 fence: the constructor puts a fence into the current context's command stream, await makes
 * the GPU wait on it, and close deletes it once.
 */
package com.taobao.taopai.opengl;

import android.opengl.GLES30;

import com.taobao.tixel.logging.Log;

class FenceSyncES3 extends FenceSync
{
	private static final String TAG = "GL";

	private long syncObject;

	public FenceSyncES3(DefaultCommandQueue queue)
	{
		super(queue);
		// Inserted into the context current on the constructing thread, after every command
		// already issued there.
		syncObject = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
	}

	@Override
	void await(DefaultCommandQueue queue)
	{
		if (!GLES30.glIsSync(syncObject)) {
			Log.errorFormat(TAG, "invalid sync: %d", syncObject);
		}

		// glWaitSync is a server-side wait: later GPU commands on the calling context wait for the
		// fence, but the CPU does not block.
		GLES30.glWaitSync(syncObject, 0, GLES30.GL_TIMEOUT_IGNORED);
	}

	@Override
	public void close()
	{
		// Zero marks the fence as deleted, so repeated close calls delete it only once.
		synchronized (this) {
			if (0 != syncObject) {
				GLES30.glDeleteSync(syncObject);
				syncObject = 0;
			}
		}
	}
}
