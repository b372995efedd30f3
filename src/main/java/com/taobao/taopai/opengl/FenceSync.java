/*
 * Base for GPU fence objects bound to a command queue; subclasses create, wait on and delete
 * fences.
 */
package com.taobao.taopai.opengl;

import java.io.Closeable;

public abstract class FenceSync implements Closeable
{
	protected final DefaultCommandQueue queue;

	public FenceSync(DefaultCommandQueue queue)
	{
		this.queue = queue;
	}

	@Override
	abstract public void close();

	abstract void await(DefaultCommandQueue queue);
}
