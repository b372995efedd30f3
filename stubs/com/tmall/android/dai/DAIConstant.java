// Stand-in for the DAI on-device AI SDK, which can't be had: its intent extras and error codes.
package com.tmall.android.dai;

public class DAIConstant {
    public static final String DAI_INTENT_EXTRA_ERROR = "error";
    public static final String DAI_INTENT_EXTRA_RESULT = "result";
    public static final int DAI_ERROR_CODE_COMPUTE_INITIALIZATION_ERROR = 201;
    public static final int DAI_ERROR_CODE_COMPUTE_ERROR = 202;
}
