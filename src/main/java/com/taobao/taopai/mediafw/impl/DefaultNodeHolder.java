/*
 * Wraps one media node with the pipeline-side state machine (LOADED, IDLE, EXECUTING and the
 * transitional states between them) plus the links to its peers. The pipeline calls requestState,
 * which records a target and applies resolveState step by step, calling the abstract realize,
 * start, stop and unrealize hooks, until a step brings no change. A hook result of 1 leaves the
 * node in a transitional state that the node itself ends later through setState. Node messages,
 * progress and EOS are posted through the pipeline's Handler so they are handled on its looper
 * thread, and EOS is passed along links to downstream holders.
 */
package com.taobao.taopai.mediafw.impl;

import android.os.Handler;
import android.os.Message;

import com.taobao.taopai.exception.CalledFromWrongThreadException;
import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.api.function.Supplier;
import com.taobao.tixel.logging.Log;

import java.util.ArrayList;

abstract class DefaultNodeHolder<N> extends MediaNodeHost implements Handler.Callback, Supplier<N> {

	private static final String TAG = "MediaFW";

	private final DefaultMediaPipeline pipeline;
	final int id;
	final String name;

	private N node;
	private final String longName;

	/**
	 * Holds both incoming and outgoing links; each link is shared with the holder at its other
	 * end, which getOpposite returns.
	 */
	final ArrayList<DefaultMediaNodeLink> links = new ArrayList<>();

	public DefaultNodeHolder(DefaultMediaPipeline pipeline, int id, String name) {
		this.pipeline = pipeline;
		this.id = id;
		this.name = name;
		this.longName = name + "#" + id;
	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getName() {
		return (null != name) ? name : "?";
	}

	@Override
	public String getLongName() {
		return longName;
	}

	public void addLink(DefaultMediaNodeLink link) {
		links.add(link);
	}

	abstract void drive();

	boolean isMutable() {
		return MediaNode.State.LOADED == state;
	}

	boolean isStarted() {
		return MediaNode.State.EXECUTING == state;
	}

	boolean isLoaded() {
		return MediaNode.State.LOADED == state;
	}

	/**
	 * requestState writes this field directly without notifying anyone, while setState also calls
	 * the pipeline.
	 */
	private MediaNode.State state = MediaNode.State.LOADED;
	private MediaNode.State targetState = MediaNode.State.LOADED;

	abstract int doStart() throws Throwable;

	abstract int doStop() throws Throwable;

	abstract int doRealize() throws Throwable;

	abstract int doUnrealize() throws Throwable;

	@Override
	public void setState(MediaNode.State state) {
		if (this.state != state) {
			this.state = state;
			Log.infof(TAG, "Node(%d, %s) StateChanged %s", getID(), getName(), state);
			pipeline.onNodeStateChanged(this);
			// A node that reaches EXECUTING on its own, after a start that was in progress, now
			// receives any EOS that arrived from upstream before it started.
			if (isStarted()) {
				forwardPendingEos();
			}
		}
	}

	@Override
	public void reportError(Throwable e, int flags) {
		// Posted rather than called, so the pipeline's reportError, which asserts the looper
		// thread, runs there even when the node fails on another thread.
		pipeline.postToNode(() -> reportError2(e, flags), this);
	}

	final void reportError2(Throwable e, int flags) {
		pipeline.reportError(this, e, flags);
	}

	@Override
	public void post(Runnable runnable) {
		pipeline.postToNode(runnable, this);
	}

	@Override
	public void ensureThread() throws CalledFromWrongThreadException {
		ThreadCompat.checkThread(pipeline.getThread2());
	}

	private MediaNode.State startNode() throws Throwable {
		// A node starts only when no linked peer, upstream or downstream, is LOADED or moving
		// between LOADED and IDLE; otherwise it stays IDLE for the next start pass.
		DefaultNodeHolder<?> unloaded = findUnloadedPeer();
		if (null != unloaded) {
			Log.infof(TAG, "Node(%d, %s) start: blocked by Node(%d, %s) state=%s",
				id, name,
				unloaded.id, unloaded.name, unloaded.state);
			return MediaNode.State.IDLE;
		}

		int result = doStart();
		// Hook result 0 means done, 1 means in progress, and any other value is logged and clamped
		// back to the state before the step.
		switch (result) {
			case 0:
				// The state field is set only after this returns, so pending EOS is flushed here
				// rather than by setState.
				forwardPendingEos();
				return MediaNode.State.EXECUTING;
			case 1:
				Log.infof(TAG, "Node(%d, %s) start: in progress %d", getID(), getName(), result);
				return MediaNode.State.IDLE_TO_EXECUTING;
			default:
				Log.warnf(TAG, "Node(%d, %s) start: error %d", getID(), getName(), result);
				return MediaNode.State.IDLE; // clamp
		}
	}

	private DefaultNodeHolder<?> findUnloadedPeer() {
		for (DefaultMediaNodeLink link : links) {
			DefaultNodeHolder<?> peer = link.getOpposite(this);
			switch (peer.state) {
				case LOADED:
				case LOADED_TO_IDLE:
				case IDLE_TO_LOADED:
					return peer;
			}
		}
		return null;
	}

	boolean hasNoInputs() {
		for (DefaultMediaNodeLink link : links) {
			if (link.isTarget(this)) {
				return false;
			}
		}
		return true;
	}

	private DefaultMediaNodeLink findLink(int sourcePort) {
		for (DefaultMediaNodeLink link : links) {
			if (link.isSource(this) && (sourcePort == link.sourcePort)) {
				return link;
			}
		}
		return null;
	}

	private MediaNode.State stopNode() throws Throwable {
		int result = doStop();
		switch (result) {
			case 0:
				return MediaNode.State.IDLE;
			case 1:
				Log.infof(TAG, "Node(%d, %s) stop: in progress %d", getID(), getName(), result);
				return MediaNode.State.EXECUTING_TO_IDLE;
			default:
				Log.warnf(TAG, "Node(%d, %s) stop: error %d", getID(), getName(), result);
				return MediaNode.State.IDLE; // clamp
		}
	}

	private static final int FLAG_NONE = 0;
	static final int FLAG_EOS_RECEIVED = 0x01;
	static final int FLAG_EOS_FORWARDED = 0x02;

	private static final int FLAG_EOS = FLAG_EOS_RECEIVED;
	private static final int FLAG_DRAINED = FLAG_EOS_FORWARDED;

	/**
	 * Node-level EOS bit, set once when EOS arrives on a port with no link.
	 */
	private int status;

	/**
	 * Only LOADED, IDLE and EXECUTING take a step. A transitional state is returned unchanged,
	 * which ends the resolve loop until the node calls setState. IDLE lies on every path: LOADED
	 * to EXECUTING realizes to IDLE first, and EXECUTING to LOADED stops to IDLE first.
	 */
	private MediaNode.State resolveState(MediaNode.State current, MediaNode.State target) throws Throwable {
		switch (current) {
			case LOADED:
				switch (target) {
					case LOADED:
						return current;
					case EXECUTING:
					case IDLE:
						return realize2();
					default:
						throw new IllegalArgumentException("invalid target state: " + target);
				}
			case EXECUTING:
				switch (target) {
					case EXECUTING:
						return current;
					case LOADED:
					case IDLE:
						return stopNode();
					default:
						throw new IllegalArgumentException("invalid target state: " + target);
				}
			case IDLE:
				switch (target) {
					case IDLE:
						return current;
					case LOADED:
						return unrealizeNode();
					case EXECUTING:
						return startNode();
					default:
						throw new IllegalArgumentException("invalid target state: " + target);
				}
		}
		return current;
	}

	private MediaNode.State realize2() throws Throwable {
		int result = doRealize();
		switch (result) {
			case 0:
				return MediaNode.State.IDLE;
			case 1:
				Log.infof(TAG, "Node(%d, %s) realize: in progress %d", getID(), getName(), result);
				return MediaNode.State.LOADED_TO_IDLE;
			default:
				Log.warnf(TAG, "Node(%d, %s) realize: error %d", getID(), getName(), result);
				return MediaNode.State.LOADED; // clamp
		}
	}

	private MediaNode.State unrealizeNode() throws Throwable {
		// A node is not unrealized while any linked peer is in or entering or leaving EXECUTING;
		// it stays IDLE and a later stop pass retries.
		DefaultNodeHolder<?> executingPeer = findExecutingPeer();
		if (null != executingPeer) {
			Log.infof(TAG, "Node(%d, %s) unrealize: blocked by Node(%d, %s) state=%s",
				id, name,
				executingPeer.id,
				executingPeer.name,
				executingPeer.state);
			return MediaNode.State.IDLE; // snap to IDLE
		}

		int result = doUnrealize();
		switch (result) {
			case 0:
				return MediaNode.State.LOADED;
			case 1:
				Log.infof(TAG, "Node(%d, %s) unrealize: in progress %d", getID(), getName(), result);
				return MediaNode.State.IDLE_TO_LOADED;
			default:
				Log.warnf(TAG, "Node(%d, %s) unrealize: error %d", getID(), getName(), result);
				return MediaNode.State.LOADED; // clamp
		}
	}

	private DefaultNodeHolder<?> findExecutingPeer() {
		for (DefaultMediaNodeLink link : links) {
			DefaultNodeHolder<?> peer = link.getOpposite(this);
			switch (peer.state) {
				case EXECUTING:
				case IDLE_TO_EXECUTING:
				case EXECUTING_TO_IDLE:
					return peer;
			}
		}
		return null;
	}

	private boolean hasStatus(int flags) {
		return (status & flags) > 0;
	}

	private void addStatus(int flags) {
		status |= flags;
	}

	private void onEos(int port) {
		// EOS on a linked output port is marked once on that link and handed to the target holder.
		// EOS on an unlinked port ends this node's output, so the pipeline client is told once,
		// with the port as the source.
		DefaultMediaNodeLink link = findLink(port);
		if (null != link) {
			if (!link.hasState(FLAG_EOS_RECEIVED)) {
				link.addState(FLAG_EOS_RECEIVED);
				DefaultNodeHolder<?> peer = link.target;
				Log.infof(TAG, "Node(%d, %s) Port %d: EOS -> Node(%d, %s) Port %d", getID(), getName(), port, peer.getID(), peer.getName(), link.targetPort);
				peer.forwardEos(link);
			}
		} else if (!hasStatus(FLAG_EOS)) {
			addStatus(FLAG_EOS);
			Log.infof(TAG, "Node(%d, %s): EOS", getID(), getName());
			pipeline.notifyNodeComplete(this, port);
		}
	}

	private void forwardPendingEos() {
		for (DefaultMediaNodeLink link : links) {
			if (link.isTarget(this) && link.hasState(FLAG_EOS_RECEIVED) && !link.hasState(FLAG_EOS_FORWARDED)) {
				Log.debugf(TAG, "Node(%d, %s): sending pending EOS to port %d", getID(), getName(), link.targetPort);
				link.addState(FLAG_EOS_FORWARDED);
				sendEosToPort(link.targetPort);
			}
		}
	}

	private void forwardEos(DefaultMediaNodeLink link) {
		// otherwise the EOS stays pending until forwardPendingEos() runs after start
		if (isStarted()) {
			link.addState(FLAG_EOS_FORWARDED);
			sendEosToPort(link.targetPort);
		}
	}

	abstract void sendEosToPort(int port);

	public boolean requestState(MediaNode.State targetState) throws Throwable {
		// Returns whether the state moved, which the pipeline's start loop counts.
		this.targetState = targetState;
		MediaNode.State currentState = this.state;
		this.state = resolveTargetState();
		return currentState != state;
	}

	private MediaNode.State resolveTargetState() throws Throwable {
		MediaNode.State currentState = this.state;
		MediaNode.State targetState = this.targetState;
		// Example: from LOADED toward EXECUTING with hooks returning 0, the steps are LOADED to
		// IDLE, IDLE to EXECUTING, then EXECUTING again, which ends the loop.
		for (;;) {
			MediaNode.State stateToGo = resolveState(currentState, targetState);
			if (stateToGo == currentState) {
				return stateToGo;
			}
			currentState = stateToGo;
		}
	}

	MediaNode.State getState() {
		return state;
	}

	@Override
	public void notifyPortLinked(int port) {
		pipeline.onNodeEvent(this, port);
	}

	@Override
	public void notifyPortUnlinked(int port) {
		pipeline.onNodeSettled(this, port);
	}

	@Override
	public void signalEndOfStream(int port) {
		pipeline.sendMessage(2, port, 0, this);
	}

	abstract void release();

	abstract int sendCommand(int command, int arg1, int arg2);

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				onNodeMessage(msg.arg1, msg.arg2);
				break;
			case 1:
				// setRate sends the float as raw int bits in arg1; they are decoded here and
				// reported to the pipeline client as progress.
				pipeline.reportProgress(this, Float.intBitsToFloat(msg.arg1));
				break;
			case 2:
				onEos(msg.arg1);
				break;
		}
		return false;
	}

	abstract void onNodeMessage(int what, int arg);

	void setNode(N node) {
		this.node = node;
	}

	@Override
	public final N get() {
		return node;
	}

	@Override
	public void sendNodeMessage(int what, int arg) {
		pipeline.sendMessage(0, what, arg, this);
	}

	@Override
	public void setRate(float rate) {
		pipeline.sendMessage(1, Float.floatToIntBits(rate), 0, this);
	}
}
