/*
 * Guards an object with a reference count so its close callback runs once, after release has been
 * requested and every holder has exited.
 */
package org.android.spdy;

import java.util.concurrent.atomic.AtomicLong;

class ProtectedPointer {
    interface ProtectedPointerOnClose {
        void close(Object obj);
    }

    private static final long STATE_OPEN = 0x1;
    private static final long STATE_RELEASING = 0x2;
    private static final long STATE_CLOSED = 0x3;

    private Object data;
    protected ProtectedPointerOnClose onClose;
    /**
     * The low bits hold the state, and each holder adds 0x10. For example, open with two holders
     * is 0x21, release makes it 0x22, and the second exit reaches 0x02, which closes.
     */
    private AtomicLong refCount;

    ProtectedPointer(Object data) {
        refCount = new AtomicLong(STATE_OPEN);
        this.data = data;
    }

    void setOnClose(ProtectedPointerOnClose onClose) {
        this.onClose = onClose;
    }

    void exit() {
        refCount.addAndGet(-0x10);
        if (refCount.compareAndSet(STATE_RELEASING, STATE_CLOSED)) {
            if(null != this.onClose) {
                this.onClose.close(data);
            }

            data = null;
        }
    }

    Object getData() {
        return data;
    }
    
    void release() {
        refCount.addAndGet(1);

        if (refCount.compareAndSet(STATE_RELEASING, STATE_CLOSED)) {
            if(null != this.onClose) {
                this.onClose.close(data);
            }

            data = null;
        }
    }

    boolean tryAcquire() {
        while (true) {
            long val = refCount.get();
            // Acquiring fails only once closed, so holders can still enter while a release is
            // pending.
            if (val == STATE_CLOSED) {
                return false;
            }

            if(refCount.compareAndSet(val, val + 0x10)) {
                return true;
            }
        }
    }
}
