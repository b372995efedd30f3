/*
 * Turns the node's lifecycle calls and commands into handler messages, so realize, start, stop,
 * processing and commands run later, one at a time, on whatever queue the subclass's postMessage
 * and postEncoded feed. The public calls run an optional prepare hook on the caller's thread, post
 * a message and return at once. handleMessage decodes the message and calls the matching do or on
 * hook. It reports any exception to the host with a per-stage error code, updates the private
 * state and sends a node message to the host, which onNodeMessage maps to host states. Processing
 * and pre/post commands are dropped unless the queue-side state is EXECUTING.
 */
package com.taobao.taopai.mediafw.impl;

import android.os.Handler;
import android.os.Message;

import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.taopai.mediafw.MediaNodeHost;

abstract class MessageQueueNode extends AbstractMediaNode implements Handler.Callback {

	static final int WHAT_NONE = 0x00;

	static final int WHAT_RESUME = 0x01;

	static final int WHAT_PAUSE = 0x02;

	static final int WHAT_PROCESS_INPUT = 0x03;

	static final int WHAT_UNREALIZE = 0x05;

	static final int WHAT_PROCESS_SAMPLE = 0x06;

	static final int WHAT_PROCESS_DONE = 0x07;

	/**
	 * WHAT_START and WHAT_STOP equal WHAT_RESUME and WHAT_PAUSE, so start() and stop() end in
	 * dispatchStart and dispatchStop.
	 */
	private static final int WHAT_START = 0x01;

	private static final int WHAT_STOP = 0x02;

	/**
	 * Equals WHAT_PROCESS_INPUT, so an end of stream on a sink port reaches onProcessInput with
	 * the port index as arg1.
	 */
	private static final int WHAT_ALT_STOP = 0x03;

	private static final int WHAT_REALIZE = 0x04;

	/**
	 * Zero, like WHAT_NONE; process messages carry a nonce in arg1, which onExecute receives
	 * unchanged.
	 */
	private static final int WHAT_PROCESS = 0x00;

	private static final int ARG_NONE = 0x00;

	/**
	 * Example of the encoding: sendCommand(5, ...) posts what 0x5000a, which decodes as
	 * WHAT_COMMAND with code 5.
	 */
	private static final int WHAT_MASK = 0x0000ffff;

	private static final int WHAT_PRE_COMMAND = 0x08;

	private static final int WHAT_POST_COMMAND = 0x09;

	private static final int WHAT_COMMAND = 0x0a;

	private static final int ARG_HIGH_MASK = 0xffff0000;

	private static final int WHAT_SHIFT = 16;

	public MessageQueueNode(MediaNodeHost host) {
		super(host);
	}

	/**
	 * Unlike dispatchProcess, this runs in any state; a thrown error is reported to the host
	 * instead of escaping handleMessage.
	 */
	protected final void dispatchProcessSample(int arg1, int arg2, Object obj) {
		try {
			onProcessSample(arg1, arg2, obj);
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x106);
		}
	}

	protected final void dispatchProcessDone(int arg1, int arg2, Object obj) {
		try {
			onProcessDone(arg1, arg2, obj);
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x107);
		}
	}

	/**
	 * State falls back to LOADED and node message 3 is sent even when doUnrealize throws.
	 */
	private void dispatchUnrealize() {
		try {
			doUnrealize();
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x104);
		}
		state = MediaNode.State.LOADED;
		host.sendNodeMessage(3, ARG_NONE);
	}

	/**
	 * Puts commandCode above WHAT_SHIFT so handleMessage hands it to onPreCommand; e.g.
	 * postLoopA(2) posts 0x20008, and postLoopB does the same for onPostCommand.
	 */
	protected final void postLoopA(int commandCode) {
		postEncoded(WHAT_PRE_COMMAND | (commandCode << WHAT_SHIFT));
	}

	protected final void postLoopB(int commandCode) {
		postEncoded(WHAT_POST_COMMAND | (commandCode << WHAT_SHIFT));
	}

	/**
	 * Subclasses supply the actual posting; postEncoded carries only an encoded what, while
	 * postMessage also carries both args and an object.
	 */
	abstract void postEncoded(int encoded);

	abstract void postMessage(int what, int arg1, int arg2, Object obj);

	private void notifyIdle() {
		host.setState(MediaNode.State.IDLE);
	}

	private void notifyLoaded() {
		host.setState(MediaNode.State.LOADED);
	}

	// operational context

	private MediaNode.State state = MediaNode.State.LOADED;

	/**
	 * Codes match those sent by the dispatch methods: 0 carries the realize status, 1 the start
	 * status, 2 follows a stop and 3 an unrealize; other codes are ignored.
	 */
	@Override
	public void onNodeMessage(int msg, int arg1) {
		switch (msg) {
			case 0:
				setIdleOrLoaded(arg1);
				break;
			case 1:
				setExecutingOrIdle(arg1);
				break;
			case 2:
				notifyIdle();
				break;
			case 3:
				notifyLoaded();
				break;
		}
	}

	protected void doRealize() throws Throwable {
	}

	/**
	 * On success the queue-side state becomes IDLE; on failure it stays as it was, and status -1
	 * goes out with node message 0, which onNodeMessage maps to LOADED.
	 */
	private void dispatchRealize() {
		int status = 0;
		try {
			doRealize();
			state = MediaNode.State.IDLE;
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x103);
			status = -1;
		}
		host.sendNodeMessage(0, status);
	}

	/**
	 * Posts a process message with nonce WHAT_NONE (0); it does nothing unless the node is
	 * EXECUTING when handled.
	 */
	final protected void scheduleProcess() {
		postProcess(WHAT_NONE);
	}

	protected int prepareRealize() throws Throwable {
		return 0;
	}

	/**
	 * A negative prepareRealize result is returned without posting; otherwise 1 means realization
	 * is queued, and its outcome arrives later as node message 0.
	 */
	@Override
	public int realize() throws Throwable {
		final int status = prepareRealize();

		if (0 > status) {
			return status;
		}

		postWhat(WHAT_REALIZE);

		return 1;
	}

	protected void doUnrealize() throws Throwable {
	}

	/**
	 * 0 means start succeeded; any other value, such as -1 from a failed start, leaves the host
	 * IDLE.
	 */
	private void setExecutingOrIdle(int ex) {
		final MediaNode.State newState;
		if (0 == ex) {
			newState = MediaNode.State.EXECUTING;
		}
		else {
			newState = MediaNode.State.IDLE;
		}
		host.setState(newState);
	}

	private void setIdleOrLoaded(int status) {
		final MediaNode.State newState;
		if (0 == status) {
			newState = MediaNode.State.IDLE;
		}
		else {
			newState = MediaNode.State.LOADED;
		}
		host.setState(newState);
	}

	private void postWhat(int what) {
		postMessage(what, ARG_NONE, ARG_NONE, null);
	}

	protected int prepareStart() throws Throwable {
		return 0;
	}

	/**
	 * Same contract as realize: a negative prepareStart result aborts synchronously, and 1 means
	 * the start is queued.
	 */
	@Override
	final public int start() throws Throwable {
		final int status = prepareStart();

		if (0 > status) {
			return status;
		}

		postWhat(WHAT_START);
		return 1;
	}

	@Override
	final public int stop() {
		postWhat(WHAT_STOP);
		return 1;
	}

	/**
	 * state becomes EXECUTING only if doStart returns normally, which is what lets process and
	 * command messages through.
	 */
	private void dispatchStart() {
		int status = 0;
		try {
			doStart();
			state = MediaNode.State.EXECUTING;
		}
		catch (Throwable throwable) {
			status = -1;
			host.reportError(throwable, 0x101);
		}
		host.sendNodeMessage(1, status);
	}

	protected void doStart() throws Throwable {
	}

	protected void doStop() throws Throwable {
	}

	/**
	 * The queue-side state returns to IDLE even when doStop throws, so later process messages are
	 * dropped.
	 */
	private void dispatchStop() {
		try {
			doStop();
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x102);
		}
		state = MediaNode.State.IDLE;
		host.sendNodeMessage(2, ARG_NONE);
	}

	protected final void postProcess(int nonce) {
		postMessage(WHAT_PROCESS, nonce, ARG_NONE, null);
	}

	protected void onProcessInput(int arg1) throws Throwable {
	}

	@Override
	final protected void onSinkPortLinkEos(int portIndex) {
		postMessage(WHAT_ALT_STOP, portIndex, ARG_NONE, null);
	}

	protected void onProcessSample(int arg1, int arg2, Object obj) throws Throwable {
	}

	protected void onProcessDone(int arg1, int arg2, Object obj) throws Throwable {
	}

	protected void onPreCommand(int code) throws Throwable {
	}

	protected void onPostCommand(int code) throws Throwable {
	}

	@Override
	public boolean handleMessage(Message msg) {
		final int what = msg.what;
		// low 16 bits select the message, high 16 bits carry the command code
		final int code = (ARG_HIGH_MASK & what) >> WHAT_SHIFT;
		switch ((WHAT_MASK & what) >> 0) {
			case WHAT_REALIZE:
				dispatchRealize();
				break;

			case WHAT_UNREALIZE:
				dispatchUnrealize();
				break;

			case WHAT_RESUME:
				dispatchStart();
				break;

			case WHAT_PAUSE:
				dispatchStop();
				break;
			case WHAT_PROCESS:
				dispatchProcess(msg.arg1, msg.arg2, msg.obj);
				break;
			case WHAT_PROCESS_INPUT:
				dispatchProcessInput(msg.arg1);
				break;
			case WHAT_PROCESS_SAMPLE:
				dispatchProcessSample(msg.arg1, msg.arg2, msg.obj);
				break;
			case WHAT_PROCESS_DONE:
				dispatchProcessDone(msg.arg1, msg.arg2, msg.obj);
				break;
			case WHAT_PRE_COMMAND:
				dispatchPreCommand(code);
				break;
			case WHAT_POST_COMMAND:
				dispatchPostCommand(code);
				break;
			case WHAT_COMMAND:
				onCommand(code, msg.arg1, msg.arg2);
				break;
		}

		// Every message counts as handled, including unknown codes, which are silently dropped.
		return true;
	}

	protected void onExecute(int arg1, int arg2, Object obj) throws Throwable {
	}

	/**
	 * Runs a command from sendCommand on the queue, as AbstractMediaNode would have run it at once.
	 */
	private void onCommand(int code, int arg1, int arg2) {
		dispatchCommand(code, arg1, arg2);
	}

	/**
	 * Drops the message unless the queue-side state is EXECUTING; e.g. a process posted before
	 * dispatchStart runs, or after dispatchStop, does nothing.
	 */
	private void dispatchProcess(int arg1, int arg2, Object obj) {
		if (MediaNode.State.EXECUTING != state) {
			return;
		}
		try {
			onExecute(arg1, arg2, obj);
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x105);
		}
	}

	private void dispatchProcessInput(int arg1) {
		try {
			onProcessInput(arg1);
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x110);
		}
	}

	private void dispatchPreCommand(int code) {
		if (MediaNode.State.EXECUTING != state) {
			return;
		}
		try {
			onPreCommand(code);
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x108);
		}
	}

	private void dispatchPostCommand(int code) {
		if (MediaNode.State.EXECUTING != state) {
			return;
		}
		try {
			onPostCommand(code);
		}
		catch (Throwable throwable) {
			host.reportError(throwable, 0x109);
		}
	}

	/**
	 * Returns 0 at once; the command runs later through onCommand on the queue, with no state
	 * check.
	 */
	@Override
	final public int sendCommand(int code, int arg1, int arg2) {
		final int what = WHAT_COMMAND | (code << WHAT_SHIFT);
		postMessage(what, arg1, arg2, null);
		return 0;
	}

}
