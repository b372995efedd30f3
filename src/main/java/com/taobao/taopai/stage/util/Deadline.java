/*
 * Records now plus a delay on the uptime clock and reports the milliseconds left, which turn
 * negative once the time has passed.
 */
package com.taobao.taopai.stage.util;

import android.os.SystemClock;

public class Deadline
{
	private long deadline;

	public void setDeadline( long delay )
	{
		this.deadline = SystemClock.uptimeMillis() + delay;
	}

	public long getDelay()
	{
		return deadline - SystemClock.uptimeMillis();
	}
}
