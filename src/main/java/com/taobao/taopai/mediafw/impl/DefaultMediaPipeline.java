/*
 * Coordinates a graph of media nodes on one Looper thread, moving each node between LOADED, IDLE
 * and EXECUTING as the whole pipeline starts, stops or closes. Calls to start and stop, and node
 * state callbacks, all go through pump. pump lets the graph client mutate the graph, then advances
 * the nodes toward the pipeline's target. Node holders post errors, EOS, progress and node
 * messages through the shared Handler, and handleMessage hands each message back to the holder
 * stored in its obj. The pipeline client hears of settled state transitions, errors, progress and
 * node completion; close releases a node only once it is LOADED.
 */
package com.taobao.taopai.mediafw.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaGraph;
import com.taobao.taopai.mediafw.MediaGraphClient;
import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.taopai.mediafw.MediaNodeFactory;
import com.taobao.taopai.mediafw.MediaPipeline;
import com.taobao.taopai.mediafw.MediaPipelineClient;
import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.TrackerFactory;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.api.function.Supplier;
import com.taobao.tixel.logging.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class DefaultMediaPipeline implements MediaPipeline, MediaGraph, Handler.Callback {

	private static final String TAG = "MediaPipeline";

	private final Handler handler;

	private final ArrayList<DefaultNodeHolder<?>> nodes = new ArrayList<>();

	/**
	 * Holders already released by tryClose; the set keeps repeated close attempts from releasing
	 * one node twice.
	 */
	private final HashSet<DefaultNodeHolder<?>> releasedNodes = new HashSet<>();

	private final Tracker tracker;

	private MediaGraphClient graphClient;
	private MediaPipelineClient pipelineClient;

	private Runnable closeCallback;

	/**
	 * Set while processState runs, so node callbacks fired from inside it do not call pump
	 * recursively.
	 */
	private boolean dispatching;

	/**
	 * Last reported error; while it is set, pump does nothing in STARTING, so a failed start is
	 * not retried. Only reset clears it.
	 */
	private MediaPipelineException error;

	enum State {
		STOPPED,
		STARTING,
		STARTED,
		STOPPING,
		DEAD,
	}

	private State state = State.STOPPED;

	/**
	 * is close requested?
	 */
	private boolean closing;

	/**
	 * is closing complete?
	 */
	private boolean closed;

	public DefaultMediaPipeline(Looper looper) {
		this.handler = new Handler(looper, this);
		this.tracker = TrackerFactory.create();
	}

	public void setCloseCallback(Runnable closeCallback) {
		this.closeCallback = closeCallback;
	}

	/**
	 * Releases every node that is already LOADED and not yet released. The pipeline counts as closed only when all
	 * nodes are LOADED, and the callback runs at most once.
	 */
	private void tryClose() {
		boolean ready = true;
		for (DefaultNodeHolder<?> holder : nodes) {
			if (holder.isLoaded()) {
				if (releasedNodes.add(holder)) {
					holder.release();
				}
			} else {
				ready = false;
			}
		}

		// tryClose runs from close and again from a finished doStop; the closed flag limits the
		// callback to one run.
		if (ready && !closed) {
			closed = true;
			Log.i(TAG, "closed");
			Runnable callback = closeCallback;
			if (null != callback) {
				callback.run();
			}
		}
	}

	private void dumpGraph() {
		Log.v(TAG, "MediaGraph:");
		for (DefaultNodeHolder<?> node0 : nodes) {
			for (DefaultMediaNodeLink link : node0.links) {
				if (!link.isSource(node0)) {
					continue;
				}
				DefaultNodeHolder<?> node1 = link.target;
				Log.verbosef(TAG, "  Node(%d, %s) Port %d -> Node(%d, %s) Port %d",
					node0.getID(), node0.getName(), link.sourcePort,
					node1.getID(), node1.getName(), link.targetPort);
			}
		}
	}

	/**
	 * The graph client may add or connect nodes only while starting or started. Then STARTING
	 * drives nodes toward EXECUTING and STOPPING drives them back to LOADED; STOPPED and DEAD do
	 * nothing.
	 */
	private void processState() throws Throwable {
		switch (state) {
			case STARTING:
			case STARTED:
				graphClient.mutate(this, this);
				break;
		}

		switch (state) {
			case STARTING:
				doStart();
				break;
			case STOPPING:
				doStop();
				break;
		}
	}

	private void pump() {
		// Nested calls from node callbacks during processState are dropped rather than recursing;
		// doStart's loop picks up changes made during its own pass.
		if (dispatching) {
			return;
		}
		if (State.STARTING == state && hasError()) {
			return;
		}
		dispatching = true;

		try {
			processState();
		} catch (Throwable thr) {
			// Any throwable from the graph client or a node becomes a pipeline error with no
			// source node and flags 0.
			reportError(null, thr, 0);
		}

		dispatching = false;
	}

	void reportProgress(DefaultNodeHolder<?> holder, float progress) {
		ThreadCompat.assertLooperThread(handler);
		if (pipelineClient != null) {
			pipelineClient.onNodeProgress(this, holder, progress);
		}
	}

	private DefaultNodeHolder<?> findHolder(int nodeId) {
		ThreadCompat.assertLooperThread(handler);
		for (DefaultNodeHolder<?> holder : nodes) {
			if (nodeId == holder.id) {
				return holder;
			}
		}
		return null;
	}

	/**
	 * Returns false while any node is not LOADED; otherwise it releases and drops all nodes and
	 * clears the error so the graph can be rebuilt.
	 */
	public boolean reset() {
		for (DefaultNodeHolder<?> holder : nodes) {
			if (!holder.isLoaded()) {
				Log.warnf(TAG, "Reset blocked: Node(%d, %s): state=%s", holder.id, holder.name, holder.getState());
				return false;
			}
		}

		for (DefaultNodeHolder<?> holder : nodes) {
			holder.release();
		}
		nodes.clear();
		error = null;
		return true;
	}

	/**
	 * The host is created first so the factory builds its node against it. Duplicate IDs are not
	 * rejected, and findHolder returns the first match.
	 */
	@Override
	public <N extends MediaNode> Supplier<N> addNode(int id, String name, MediaNodeFactory<N> factory) throws Throwable {
		ThreadCompat.assertLooperThread(handler);

		DefaultMediaNodeHost<N> node = new DefaultMediaNodeHost<N>(this, id, name);

		N mediaNode = factory.newMediaNode(node);
		node.setNode(mediaNode);
		nodes.add(node);

		// A node added while STARTED puts the pipeline back in STARTING, so the next pump starts
		// the new node too.
		switch (state) {
			case STARTED:
				setState(State.STARTING);
				break;
		}

		return node;
	}

	private boolean allNodesStarted() {
		for (DefaultNodeHolder<?> holder : nodes) {
			if (!holder.isStarted()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only settled states (STARTED, STOPPED, DEAD) reach the pipeline client. start and stop
	 * assign state directly, so they bypass this method.
	 */
	private void setState(State targetState) {
		if (state != targetState) {
			Log.infof(TAG, "state change: %s -> %s", state, targetState);
			state = targetState;
			dumpGraph();
			switch (state) {
				case STARTED:
				case STOPPED:
				case DEAD:
					if (pipelineClient != null) {
						pipelineClient.onStateTransition(this);
					}
					break;
			}
		}
	}

	/**
	 * Repeats passes over all nodes until a pass changes nothing, because a node may not start
	 * while a linked peer is still LOADED. Example, A linked to B, A listed first, hooks finishing
	 * at once: pass 1 moves A to IDLE (blocked by B) and B to EXECUTING; pass 2 starts A; pass 3
	 * changes nothing and ends the loop. A failing node is reported with flags 0x101 and counts as
	 * unchanged.
	 */
	private void doStart() {
		for (;;) {
			int changed = 0;
			for (DefaultNodeHolder<?> holder : nodes) {
				boolean res = false;
				try {
					res = holder.requestState(MediaNode.State.EXECUTING);
				} catch (Throwable thr) {
					reportError(holder, thr, 0x101);
				}
				if (res) {
					++changed;
				}
			}
			if (0 == changed) {
				break;
			}
			try {
				graphClient.mutate(this, this);
			} catch (Throwable thr) {
				reportError(null, thr, 1);
				break;
			}
		}

		// Nodes still in a transitional state leave the pipeline in STARTING; their later setState
		// calls pump, which runs this again.
		if (allNodesStarted()) {
			setState(State.STARTED);
		}
	}

	private void doStop() throws Throwable {
		// nodes are unloaded only once all of them have stopped executing
		if (stopNodes() && unloadNodes()) {
			setState(State.STOPPED);
			if (closing) {
				tryClose();
			}
		}
	}

	private boolean hasError() {
		if (error != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false while any node is still executing or moving into or out of EXECUTING after its
	 * stop request. Nodes that are LOADED or between LOADED and IDLE are sent on to LOADED.
	 */
	private boolean stopNodes() throws Throwable {
		boolean ok = true;
		for (DefaultNodeHolder<?> holder : nodes) {
			MediaNode.State nodeState = holder.getState();

			switch (nodeState) {
				case LOADED:
				case IDLE_TO_LOADED:
				case LOADED_TO_IDLE:
					holder.requestState(MediaNode.State.LOADED);
					break;
				case EXECUTING:
				case EXECUTING_TO_IDLE:
				case IDLE_TO_EXECUTING:
					holder.requestState(MediaNode.State.IDLE);
					// A node counts as stopped only if the request landed it in IDLE at once;
					// EXECUTING_TO_IDLE keeps the pipeline in STOPPING until the node's own
					// setState pumps again.
					ok &= MediaNode.State.IDLE == holder.getState();
					break;
				case IDLE:
					holder.requestState(MediaNode.State.IDLE);
					break;
				default:
					Log.warnf(TAG, "unexpected node state in EXECUTING_TO_IDLE: (%d, %s) %s",
						holder.getID(), holder.getName(), nodeState);
					break;
			}
		}
		return ok;
	}

	/**
	 * Returns false while any node has not yet reached LOADED after its unload request.
	 */
	private boolean unloadNodes() throws Throwable {
		boolean ok = true;
		for (DefaultNodeHolder<?> holder : nodes) {
			MediaNode.State nodeState = holder.getState();
			switch (nodeState) {
				case IDLE:
				case IDLE_TO_LOADED:
				case LOADED_TO_IDLE:
					holder.requestState(MediaNode.State.LOADED);
					// An unload still in progress keeps the pipeline in STOPPING until a later
					// pump.
					ok &= holder.isLoaded();
					break;
				case LOADED:
					break;
				default:
					Log.warnf(TAG, "unexpected node state in IDLE_TO_LOADED: (%d, %s) %s",
						holder.getID(), holder.getName(), nodeState);
					break;
			}
		}
		return ok;
	}

	@Override
	public int sendCommand(int nodeId, int command, int arg1, int arg2) {
		DefaultNodeHolder<?> holder = findHolder(nodeId);
		if (null == holder) {
			Log.errorf(TAG, "node not found: %d", nodeId);
			// -3 signals an unknown node id.
			return -3;
		}

		return holder.sendCommand(command, arg1, arg2);
	}

	@Override
	public int getNodeID(Supplier<?> sink) {
		return ((DefaultNodeHolder<?>)sink).getID();
	}

	void reportError(DefaultNodeHolder<?> source, Throwable e, int flags) {
		ThreadCompat.assertLooperThread(handler);

		// flags records where the error came from: 0 from pump, 1 from a graph mutation in
		// doStart, 0x101 from a node start request, or whatever a node passes to its own
		// reportError.
		error = new MediaPipelineException(e);
		error.nodeId = (null != source) ? source.getID() : -1;
		error.nodeName = (null != source) ? source.getName() : "";
		error.source = flags;

		String message = String.format(Locale.ROOT, "Node(%d, %s) onError source=0x%x",
			error.nodeId, error.nodeName, flags);

		Log.error(TAG, e, message);

		if (null != pipelineClient) {
			pipelineClient.onError(this, error);
		}

		tracker.reportSafely(0, e, null, message);
	}

	@Override
	public boolean isStopped() {
		return State.STOPPED == state;
	}

	@Override
	public void start() {
		ThreadCompat.assertLooperThread(handler);
		state = State.STARTING;
		pump();
	}

	@Override
	public void stop() {
		ThreadCompat.assertLooperThread(handler);
		if (State.STOPPED == state) {
			return;
		}
		state = State.STOPPING;
		pump();
	}

	void postToNode(Runnable runnable, Object node) {
		ThreadCompat.post(handler, runnable, node);
	}

	@Override
	public void close() {
		ThreadCompat.assertLooperThread(handler);
		closing = true;
		// Failures are ignored. A node whose linked peer is still executing only gets as far as
		// IDLE, so tryClose releases just the nodes that reached LOADED.
		for (DefaultNodeHolder<?> holder : nodes) {
			try {
				holder.requestState(MediaNode.State.LOADED);
			} catch (Throwable thr) {
			}
		}
		tryClose();
	}

	void notifyNodeComplete(DefaultNodeHolder<?> holder, int source) {
		ThreadCompat.assertLooperThread(handler);
		if (null != pipelineClient) {
			pipelineClient.onNodeComplete(this, holder, source);
		}
	}

	/**
	 * pump all source nodes for a chance to start processing
	 */
	public void pumpSources() {
		ThreadCompat.assertLooperThread(handler);
		// Nodes with no incoming link count as sources, including nodes with no links at all.
		for (DefaultNodeHolder<?> holder : nodes) {
			if (holder.hasNoInputs()) {
				holder.drive();
			}
		}
	}

	void onNodeStateChanged(DefaultNodeHolder<?> holder) {
		ThreadCompat.assertLooperThread(handler);
		pump();
	}

	void onNodeEvent(DefaultNodeHolder<?> holder, int port) {
		ThreadCompat.assertLooperThread(handler);
		if (dispatching) {
			return;
		}
		pump();
	}

	void onNodeSettled(DefaultNodeHolder<?> holder, int port) {
		ThreadCompat.assertLooperThread(handler);
		pump();
	}

	void sendMessage(int what, int arg1, int arg2, Handler.Callback callback) {
		// The target holder travels as msg.obj, so handleMessage can give the message back to it
		// on the looper thread.
		handler.obtainMessage(what, arg1, arg2, callback).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		Object callbackObj = msg.obj;
		if (callbackObj instanceof Handler.Callback) {
			return ((Handler.Callback)callbackObj).handleMessage(msg);
		}
		return false;
	}

	public void setGraphClient(MediaGraphClient client) {
		this.graphClient = client;
	}

	public void setPipelineClient(MediaPipelineClient client) {
		this.pipelineClient = client;
	}

	Looper getLooper() {
		return handler.getLooper();
	}

	Thread getThread2() {
		return handler.getLooper().getThread();
	}

	@Override
	public void connect(Supplier<?> source, int sourcePort, Supplier<?> sink, int sinkPort) {
		// Both suppliers must be hosts returned by addNode, or the casts throw ClassCastException.
		DefaultNodeHolder<?> sourceHolder = (DefaultMediaNodeHost<?>)source;
		DefaultNodeHolder<?> sinkHolder  = (DefaultMediaNodeHost<?>)sink;

		// Each node's port is linked to the other's port. One shared link record then goes to both
		// holders, so either end can find its peer when starting, unloading, forwarding EOS or
		// dumping the graph.
		ProducerPort<?> producer = ((MediaNode) sourceHolder.get()).getSourcePort(sourcePort);
		ConsumerPort<?> consumer = ((MediaNode) sinkHolder.get()).getSinkPort(sinkPort);

		// cross
		((MediaNode) sourceHolder.get()).setSourcePortLink(sourcePort, consumer);
		((MediaNode) sinkHolder.get()).setSinkPortLink(sinkPort, producer);

		DefaultMediaNodeLink link = new DefaultMediaNodeLink(sourceHolder, sourcePort, sinkHolder, sinkPort);

		sourceHolder.addLink(link);
		sinkHolder.addLink(link);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <N extends MediaNode> Supplier<N> findNode(int nodeId) {
		return (Supplier<N>)findHolder(nodeId);
	}

	@Override
	public <N extends MediaNode> boolean isSourceConnected(Supplier<N> source, int sourcePort) {
		DefaultMediaNodeHost<?> sourceHolder = (DefaultMediaNodeHost<?>)source;

		for (DefaultMediaNodeLink link : sourceHolder.links) {
			if (link.isSource(sourceHolder) && (link.sourcePort == sourcePort)) {
				return true;
			}
		}

		return false;
	}
}
