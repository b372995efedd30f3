/*
 * Wraps a processor graph built with begin and then, giving one call that feeds a frame to the
 * head and returns the single tail's output. Builder tracks the current tails while linking, and
 * build accepts only a graph that ends in exactly one childless processor.
 */
package com.taobao.android.alimedia.processor;

public class AMImageProcessorChain<INPUT extends AMProcessImageData, OUTPUT extends AMProcessImageData> {

    private Builder<INPUT> builder;
    AMImageProcessorChain(Builder<INPUT> builder){
        this.builder = builder;
    }

    public OUTPUT process(AMProcessorChainContext context, INPUT... inputs) {
        synchronized (this){
            builder.head.process(context, inputs);
            // The tail has no children, so markDone is never called on it and its output stays
            // available to read here.
            return (OUTPUT)builder.tails[0].getOutput();
        }
    }

    public static <INPUT extends AMProcessImageData, HEADOUT extends AMProcessImageData>  Builder<INPUT> begin(AMImageProcessor<INPUT, HEADOUT> head){
        return new  Builder<INPUT>(head);
    }

    public void release(){
        // A new stamp lets releaseAt visit each reachable node once.
        builder.head.releaseAt(System.nanoTime());
    }

    public static class Builder<INPUT extends AMProcessImageData>{
        private final AMImageProcessor head;
        private AMImageProcessor[] tails;

        Builder(AMImageProcessor head){
            this.head = head;
            tails = new AMImageProcessor[1];
            tails[0] = this.head;
        }

        public Builder<INPUT> then(AMImageProcessor... processors){
            // Every current tail is linked to every new processor. Passing several processors fans
            // the graph out, and a later single processor joins them again.
            final AMImageProcessor[] _tails = this.tails;
            for(AMImageProcessor tail: _tails){
                tail.addChildren(processors);
            }
            this.tails = processors;
            return this;
        }

        public <OUTPUT extends AMProcessImageData> AMImageProcessorChain<INPUT, OUTPUT> build(){
            if(tails.length > 1){
                throw new RuntimeException("Chain has more than one tails!");
            }
            if(tails[0].getChildCount() > 0){
                throw new RuntimeException("Chain's tail cannot have children!");
            }
            return new AMImageProcessorChain<INPUT, OUTPUT>(this);
        }
    }
}
