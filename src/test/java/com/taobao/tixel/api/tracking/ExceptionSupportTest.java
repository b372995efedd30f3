/*
 * Checks how ExceptionSupport turns failures into unified error codes, looking through wrapping
 * exceptions. Particular platform I/O codes and missing files give 50001 or 50003, and everything
 * else gives 50000.
 */
package com.taobao.tixel.api.tracking;

import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.tixel.api.exception.PlatformIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExceptionSupportTest {

    @Test
    public void mapsErrnoAndFileErrors() {
        // Code -28 here and code 28 below both give 50001, so the sign of the platform code does
        // not change the mapping. Code 2 gives 50003 like FileNotFoundException, and an unlisted
        // code such as 5 gives 50000.
        assertEquals(50001, ExceptionSupport.toUnifiedErrorCode(new PlatformIOException("full", -28)));
        assertEquals(50003, ExceptionSupport.toUnifiedErrorCode(new PlatformIOException("gone", 2)));
        assertEquals(50000, ExceptionSupport.toUnifiedErrorCode(new PlatformIOException("other", 5)));
        assertEquals(50003, ExceptionSupport.toUnifiedErrorCode(new FileNotFoundException()));
    }

    @Test
    public void unwrapsRuntimeAndPipelineExceptions() {
        // The I/O exception sits two causes deep. Both methods look through the RuntimeException
        // and the MediaPipelineException to reach it, and getCodecErrorCode returns its raw code.
        Throwable wrapped = new RuntimeException(new MediaPipelineException(new PlatformIOException("full", 28)));
        assertEquals(50001, ExceptionSupport.toUnifiedErrorCode(wrapped));
        assertEquals(28, ExceptionSupport.getCodecErrorCode(wrapped));
    }

    @Test
    public void classifiesPlainIOExceptionByMessage() {
        // A plain IOException carries no code, so its message decides. This setDataSource failure
        // counts as a missing file; any other message or exception type falls back to 50000.
        assertEquals(50003, ExceptionSupport.toUnifiedErrorCode(new IOException("setDataSource failed: x")));
        assertEquals(50000, ExceptionSupport.toUnifiedErrorCode(new IOException("broken pipe")));
        assertEquals(50000, ExceptionSupport.toUnifiedErrorCode(new IllegalStateException()));
    }
}
