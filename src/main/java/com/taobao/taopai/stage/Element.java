/*
 * Base of a tree of stage elements, each mirrored by a native object whose handle comes from
 * createHandle during construction. The Java side keeps a doubly linked child list of parent,
 * first and last child, and siblings, and updates it only after the matching native append or
 * remove succeeds. Setters forward to native after mutationGuard, which rejects use once the
 * handle is zero. release on a detached element disposes its subtree depth first and zeroes each
 * handle; finalize reports any element collected with a handle still set.
 */
package com.taobao.taopai.stage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.logging.Log;

public abstract class Element {

    private static final String TAG = "Element";

    private Element parent;

    private Element firstChild;

    private Element lastChild;

    private Element previousSibling;

    private Element nextSibling;

    protected long nPtr;

    Element() {
        // createHandle runs from this constructor, before subclass fields are initialized, so
        // implementations cannot rely on them.
        this.nPtr = createHandle();
    }

    private static native
    void nSetX(long nPtr, float x);

    private static native
    void nSetY(long nPtr, float y);

    private static native
    void nSetWidth(long nPtr, float width);

    private static native
    void nSetHeight(long nPtr, float height);

    private static native
    void nSetVisible(long nPtr, boolean visible);

    private static native
    void nSetInPoint(long nPtr, float time);

    private static native
    void nSetOutPoint(long nPtr, float time);

    private static native
    boolean nAppendChild(long nPtr, long newChildNPtr);

    private static native
    boolean nDispose(long nPtr);

    private static native
    boolean nRemoveChild(long nPtr, long removeChildNPtr);

    abstract long createHandle();

    long getNativeHandle()
    {
        return this.nPtr;
    }

    /**
     * Mirrors the last setVisible value and defaults to true.
     */
    private boolean visible = true;

    public Element getLastChild() {
        return lastChild;
    }

    public Element getPreviousSibling() {
        return previousSibling;
    }

    public Element getNextSibling() {
        return nextSibling;
    }

    public Element getParent() {
        return this.parent;
    }

    protected final void mutationGuard() {
        // A zero handle means the element has been disposed.
        if (0 == this.nPtr) {
            throw new IllegalStateException();
        }
    }

    @Override
    protected void finalize() {
        // A non-zero handle at collection means release never ran, which is logged and reported as
        // a leak.
        if (0 != this.nPtr) {
            RuntimeException exception = new RuntimeException("leaking element " + this);
            Log.e(TAG, exception.getMessage());
            Trackers.reportException(0, exception);
        }
    }

    private void disposeNative() {
        // The handle is zeroed whether or not the native dispose succeeds.
        if (!nDispose(nPtr)) {
            empty();
        }
        nPtr = 0;
    }

    private static <T> T empty() {
        return null;
    }

    private void dispose() {
        disposeChildren();
        disposeNative();
    }

    private final void disposeChildren() {
        // Children are removed from the end one at a time, and each disposes its own subtree
        // before this element's native object is disposed.
        while (null != lastChild) {
            final Element child = removeChild(lastChild);
            child.dispose();
        }
    }

    public final Element removeChild(@NonNull Element child) {
        mutationGuard();
        child.mutationGuard();

        // Both elements must be live, and the child must belong to this parent.
        if (this != child.parent) {
            throw new IllegalArgumentException("the element is not a child");
        }

        // When the native remove fails, null is returned and the Java links are left untouched.
        if (!nRemoveChild(nPtr, child.nPtr)) {
            return empty();
        }

        final Element prev = child.previousSibling;
        final Element next = child.nextSibling;

        // Example: removing B from A, B, C links A to C; removing an only child clears both
        // firstChild and lastChild.
        if (prev != null) {
            prev.nextSibling = next;
        }

        if (next != null) {
            next.previousSibling = prev;
        }

        if (child == firstChild) {
            firstChild = next;
            if (null != firstChild) {
                firstChild.previousSibling = null;
            }
        }

        if (child == lastChild) {
            lastChild = prev;
            if (null != lastChild) {
                lastChild.nextSibling = null;
            }
        }

        // The child is fully detached, so it can be appended elsewhere or released.
        child.parent = null;
        child.nextSibling = null;
        child.previousSibling = null;

        return child;
    }

    /*
     * DOM methods
     */
    @Nullable
    public Element getFirstChild() {
        return firstChild;
    }

    public final Element appendChild(@NonNull Element child) {
        mutationGuard();
        child.mutationGuard();

        // A child that already has a parent, including this one, is removed first: appending A to
        // a parent holding A, B gives B, A.
        if (child.parent != null) {
            // detach from the current parent first so the sibling links stay consistent
            if (null == child.parent.removeChild(child)) {
                return empty();
            }
        }

        // Returns null when the native append fails; a child taken from a parent stays detached.
        if (!nAppendChild(nPtr, child.nPtr)) {
            return empty();
        }

        // An empty list makes the child both first and last; otherwise it is linked after the
        // current last child.
        if (null == firstChild) {
            firstChild = child;
            lastChild = child;
        } else {
            lastChild.nextSibling = child;
            child.previousSibling = lastChild;
            lastChild = child;
        }

        child.parent = this;

        return child;
    }

    public boolean isVisible() {
        return visible;
    }

    public void release()
    {
        // An attached element must be removed from its parent first, and an already disposed
        // element is left alone.
        if (null != this.parent) {
            Log.e(TAG, "attempting to release an attached Element");
            return;
        }

        if (0 == this.nPtr) {
            return;
        }

        dispose();
    }

    public void setInPoint(
        float time
    ) {
        mutationGuard();
        nSetInPoint(nPtr, time);
    }

    public void setOutPoint(
        float time
    ) {
        mutationGuard();
        nSetOutPoint(nPtr, time);
    }

    public void setPosition(
        float x,
        float y
    ) {
        mutationGuard();
        nSetX(nPtr, x);
        nSetY(nPtr, y);
    }

    public void setSize(
        float width,
        float height
    ) {
        mutationGuard();
        nSetWidth(nPtr, width);
        nSetHeight(nPtr, height);
    }

    public void setVisible(boolean visible) {
        mutationGuard();
        this.visible = visible;
        nSetVisible(nPtr, visible);
    }
}
