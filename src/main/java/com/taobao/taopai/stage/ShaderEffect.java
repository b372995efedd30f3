package com.taobao.taopai.stage;

/**
 * An object ownable by a single ShaderEffectElement.
 * Only one such element can be bound to at a time, attempt to bind
 * it to more than one element at once would fail with a
 * IllegalStateException being thrown.
 */
public abstract class ShaderEffect {

    // the owning source element
    private ShaderEffectElement owner;

    /**
     * Checks ownership first, then calls createNativeEffect on every call with no caching here.
     */
    protected final long resolveNativeHandle(ShaderEffectElement owner) throws Exception
    {
        if(this.owner != owner) {
            throw new IllegalArgumentException("not owned by " + owner);
        }

        return createNativeEffect();
    }

    /**
     * Returns the {@link ShaderEffectElement} this object is attached to.
     */
    protected ShaderEffectElement getOwner()
    {
        return owner;
    }

    /**
     * Called by the source element in order to mark this definition as occupied by it.
     * This relation persists until {@link #detach} is called.
     */
    protected final void attach(ShaderEffectElement owner)
    {
        // Binding to the same element again also throws, so callers detach first.
        if(null != this.owner) {
            throw new IllegalStateException("already owned by " + this.owner);
        }

        this.owner = owner;
    }

    /**
     * Called by the source element to detach from the given owner.
     */
    protected final void detach(ShaderEffectElement owner)
    {
        // Passing the current owner, including null when unowned, passes the check.
        if(this.owner != owner) {
            throw new IllegalArgumentException("not owned by " + owner);
        }

        this.owner = null;
    }

    /**
     * Called by a subclass when this definition becomes invalid and
     * needs to be detached from the source element.
     */
    protected final void invalidate()
    {
    	// notify the source that it's time to disconnect
    	if(null != owner) {
            // ShaderEffectElement.onEffectDetached does nothing, so ownership lasts until
            // setEffect replaces or clears this effect.
            owner.onEffectDetached(this);
        }
    }

    /**
     * May throw. ShaderEffectElement then logs the exception and binds a native handle of 0.
     */
    protected abstract long createNativeEffect() throws Exception;

}
