/*
 * Unchecked exception type whose four constructors pass the message and cause, in each
 * combination, straight to RuntimeException.
 */
package com.taobao.idlefish.base;

public class FishRuntimeExeption extends RuntimeException {

    public FishRuntimeExeption() {
    }


    public FishRuntimeExeption(String detailMessage) {
        super(detailMessage);
    }


    public FishRuntimeExeption(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


    public FishRuntimeExeption(Throwable throwable) {
        super(throwable);
    }

}
