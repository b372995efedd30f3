/*
 * Gives indexed access to count records stored one after another in a ByteBuffer, each stride
 * bytes long, using accessor offsets from a ResourceLayout. getOffset turns an accessor index and
 * an element index into a byte address. The read and write helpers go through either the byte
 * buffer or a float view made from it at construction. Several helpers move the buffer's position
 * or limit, so getStorage resets it before handing it out, while peekStorage returns it unchanged.
 */
package com.taobao.taopai.stage.content;

import android.support.annotation.NonNull;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * A view over a data block
 * The length of the block is defined by a layout
 */
public class ResourceView implements Closeable {

    private ByteBuffer storage;
    private ByteBuffer auxStorage;


    private FloatBuffer floatStorage;
    private final int stride;
    private final String[] scache;
    private final int[] icache;
    private int count;

    // static data
    public static final ResourceView EMPTY =
            new ResourceView(null, 0, new ResourceLayout.Builder().build());

    public ResourceView(ByteBuffer byteBuffer, int count, @NonNull ResourceLayout layout) {
        this.storage = byteBuffer;
        // The float view shares the content but keeps its own position and limit. Float index =
        // byte offset / 4 holds only if storage was at position 0 here and the offsets are
        // multiples of 4.
        this.floatStorage = byteBuffer != null ? byteBuffer.asFloatBuffer() : null;
        this.stride = layout.getStride();
        this.count = count;
        this.icache = layout.getIntegerCache();
        this.scache = layout.getStringCache();
    }

    public int getStride() {
        return stride;
    }

    public boolean isEmpty() {
        return 0 == count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void close() {
        storage = null;
        count = 0;
    }

    // Element value

    public int geti(int offset, int index) {
        // offset is a byte address, not an accessor; this reads the int at offset + index*4.
        return storage.getInt(index * 4 + offset);
    }

    public float readf(int i, int accessor, int offset) {
        // The accessor parameter is reused to hold the byte address; offset counts floats, so
        // offset 2 reads 8 bytes past the accessor.
        accessor = getOffset(i, accessor);
        return storage.getFloat(accessor + offset * 4);
    }

    public void write1i(int i, int accessor, int value) {
        accessor = getOffset(i, accessor);
        storage.putInt(accessor, value);
    }

    public void write1f(int i, int accessor, float value) {
        accessor = getOffset(i, accessor);
        storage.putFloat(accessor, value);
    }

    public void write4i(int i, int accessor, int v0, int v1, int v2, int v3) {
        floatStorage.clear();
        accessor = getOffset(i, accessor);
        // Relative puts leave storage's position 16 bytes past the address.
        storage.position(accessor);
        storage.putInt(v0);
        storage.putInt(v1);
        storage.putInt(v2);
        storage.putInt(v3);
    }

    public void writefv(int i, int accessor, float[] array) {
        floatStorage.clear();
        accessor = getOffset(i, accessor);
        floatStorage.position(accessor / 4);
        floatStorage.put(array);
    }

    public void putFloats(int i, int accessor, float[] source, int offset, int length) {
        floatStorage.clear();
        accessor = getOffset(i, accessor);
        floatStorage.position(accessor / 4);
        floatStorage.put(source, offset, length);
    }

    public void getfv(int accessor, float[] destination) {
        floatStorage.clear();
        // Here accessor is already a byte offset, with no element lookup; it reads
        // destination.length floats.
        floatStorage.position(accessor / 4);
        floatStorage.get(destination);
    }

    public void readv(int i, int accessor, int length, ByteBuffer destination) {
        accessor = getOffset(i, accessor);
        storage.position(accessor);
        // Trace: address 96 and length 16 set position 96 and limit 112, copy 16 bytes, and leave
        // position at 112 with the narrowed limit until getStorage resets it.
        storage.limit(length + accessor);
        destination.put(storage);
    }

    public int getOffset(int accessor, int i) {
        // Element i of accessor a starts at stride*i plus a's offset; stride 48, offset 8 and i=2
        // give 104.
        return stride * i + ResourceLayout.getOffset(icache, accessor);
    }

    public int findAccessor(@NonNull String accessorName) {
        return ResourceLayout.findAccessorByName(scache, accessorName);
    }

    public int findAccessor(int semantic) {
        return ResourceLayout.findAccessorBySemantic(icache, semantic);
    }

    public int findOffset(int accessor, int elementIndex) {
        // The first argument is a semantic, looked up before the address is computed.
        accessor = findAccessor(accessor);
        return getOffset(accessor, elementIndex);
    }

    /**
     * get the ready-write buffer
     */
    public ByteBuffer getStorage() {
        if (storage != null) {
            storage.clear();
        }
        return storage;
    }

    /**
     * get the raw storage buffer without resetting it
     */
    public ByteBuffer peekStorage() {
        return storage;
    }

    /**
     * Set auxillary data
     */
    public void setAuxStorage(ByteBuffer auxStorage) {
        this.auxStorage = auxStorage;
    }

    public ByteBuffer getAuxStorage() {
        return auxStorage;
    }

}
