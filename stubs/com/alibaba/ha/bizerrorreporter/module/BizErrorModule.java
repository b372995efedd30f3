// Stand-in for the high-availability SDK's business error record
// (com.alibaba.ha.bizerrorreporter.module.BizErrorModule): the fields its callers fill in.
package com.alibaba.ha.bizerrorreporter.module;

public class BizErrorModule {
    public AggregationType aggregationType;
    public String businessType;
    public String exceptionCode;
    public String exceptionId;
    public String exceptionDetail;
    public String exceptionArg1;
    public Thread thread;
    public Throwable throwable;
}
