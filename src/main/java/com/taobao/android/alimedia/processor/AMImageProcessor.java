/*
 * Base node of a processing graph: each node computes one output per frame stamp from its inputs'
 * outputs and then pushes that stamp on to its children. A frame enters through the public process
 * call, which takes a nanoTime stamp, computes, and updates every child. update pulls inputs that
 * are not ready, computes, and reports to its inputs through markDone, so they can drop their
 * output unless retainOutput is set. All steps that change state lock the node, and releaseAt
 * walks the graph the same way.
 */
package com.taobao.android.alimedia.processor;

import com.taobao.tixel.logging.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AMImageProcessor<INPUT extends AMProcessImageData, OUTPUT extends AMProcessImageData> {

    private final List<AMImageProcessor> mChildren;
    private final List<AMImageProcessor> inputs;
    private boolean retainOutput;

    private OUTPUT output;
    /**
     * outputStamp is the frame the current output belongs to; processedStamp is the last stamp for
     * which update or releaseAt already finished here, used to skip repeat visits.
     */
    private long outputStamp;
    private long processedStamp;
    /**
     * Last stamp each child reported through markDone, used to tell when all children have read
     * the current output.
     */
    private final Map<AMImageProcessor, Long> stamps;

    protected boolean released;

    public AMImageProcessor(){
        this(false);
    }

    public AMImageProcessor(boolean retainOutput){
        this.retainOutput = retainOutput;
        this.inputs = new ArrayList<AMImageProcessor>();
        this.mChildren = new ArrayList<AMImageProcessor>();
        this.stamps = new HashMap<AMImageProcessor, Long>();
    }

    public abstract void release();

    /**
     * A child calls this after computing from this node's output, and the input argument is that
     * child. Only a report for the current outputStamp counts; a stale stamp is ignored.
     */
    private void markDone(long stamp, AMImageProcessor input){
        synchronized (this){
            if( !retainOutput ){
                AMProcessImageData result = (AMProcessImageData)output;
                if( stamp == outputStamp){
                    stamps.put(input, stamp);
                    // drop the output once every child has consumed this stamp
                    boolean shouldClear = true;
                    for(AMImageProcessor child: mChildren){
                        Long childStamp = stamps.get(child);
                        if(childStamp == null || !childStamp.equals(stamp) ){
                            shouldClear = false;
                            break;
                        }
                    }
                    if(shouldClear){
                        output = null;
                    }
                }
            }
        }
    }

    private void addInput(AMImageProcessor input) {
        if(inputs.contains(input)){
            return;
        }
        inputs.add(input);
    }

    private void update(AMProcessorChainContext context, long stamp) {
        synchronized (this) {
            if (stamp == processedStamp) {
                return;
            }
            // When the output already matches this stamp, compute is skipped but the children are
            // still visited.
            if (stamp != outputStamp) {
                List<INPUT> inputDatas = new ArrayList<INPUT>();
                for (AMImageProcessor in : inputs) {
                    INPUT data = (INPUT) in.getOutput();
                    // An input with no output for this stamp is updated first and this node
                    // returns. That input's own pass then reaches this node again as one of its
                    // children.
                    if (data == null || in.outputStamp != stamp) {
                        in.update(context, stamp);
                        return;
                    }
                    inputDatas.add(data);
                }
                output = compute(context, inputDatas);
                outputStamp = stamp;
                for (AMImageProcessor in : inputs) {
                    in.markDone(stamp, this);
                }
            }
            for (AMImageProcessor child : mChildren) {
                child.update(context, stamp);
            }
            // processedStamp is set only here, after the children. A pass that returned early
            // because an input was not ready therefore leaves it unset, so the node runs again
            // once that input's pass reaches it.
            processedStamp = stamp;
        }
    }

    private OUTPUT compute(AMProcessorChainContext context, List<INPUT> inputs){
        synchronized (this) {
            // Timing runs only when a context is given and it asks for profiling; the elapsed
            // milliseconds are logged with the class name and hash code.
            boolean profile = null != context && context.isProfiling();

            final long start;
            if (profile) {
                start = System.currentTimeMillis();
            } else {
                start = 0L;
            }

            final OUTPUT result = process(context, inputs);

            if (profile) {
                long time = System.currentTimeMillis() - start;
                Log.infoFormat("alimedia", "ImageProcessor(%s@%d) elapsed time = %dms",
                        getClass().getSimpleName(), hashCode(), time);

            }
            return result;
        }
    }

    protected abstract OUTPUT process(AMProcessorChainContext context, List<INPUT> inputs);

    private void releaseResources(){
        synchronized (this) {
            if(released){
                return;
            }
            release();
            output = null;
            released = true;
        }
    }

    public void process(AMProcessorChainContext context, INPUT... inputs) {
        synchronized (this){
            // This stamp identifies the frame across the whole graph, because nodes compare it
            // with outputStamp and processedStamp.
            final long stamp = System.nanoTime();
            final OUTPUT result = compute(context, Arrays.asList(inputs));
            output = result;
            outputStamp = stamp;
            for (AMImageProcessor child : mChildren) {
                child.update(context, stamp);
            }
            processedStamp = stamp;
        }
    }

    public void process(INPUT... inputs) {
        synchronized (this) {
            process(null, inputs);
        }
    }

    public AMImageProcessor addChildren(AMImageProcessor... children) {
        for (AMImageProcessor child : children) {
            if (mChildren.contains(child)) {
                continue;
            }
            mChildren.add(child);
            child.addInput(this);
        }
        // At least one child must be passed, because the first one is returned so calls can
        // continue from it; children already present are skipped.
        return children[0];
    }

    public OUTPUT getOutput() {
        synchronized (this) {
            return output;
        }
    }

    void releaseAt(long stamp){
        synchronized (this) {
            // A fresh stamp from the chain's release marks nodes as visited, so a node shared by
            // several parents is released once; children are released before this node.
            if (stamp == processedStamp) {
                return;
            }
            for (AMImageProcessor child : mChildren) {
                child.releaseAt(stamp);
            }
            releaseResources();
            processedStamp = stamp;
        }
    }

    public void setRetainOutput(boolean retainOutput){
        this.retainOutput = retainOutput;
    }

    public int getInputCount(){
        return inputs.size();
    }

    public int getChildCount(){
        return mChildren.size();
    }
}
