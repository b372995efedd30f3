package org.android.spdy;

/**
 * Fixed-capacity min-heap on lastAccessTime, so the root is the least recently used entry; each
 * entry's heapIndex tracks its slot.
 */
class ByteBufferAndStringMinHeap {
    private ByteBufferAndString[] entries;
    private int size;
    
    public ByteBufferAndStringMinHeap(int maxSize) {
        entries = new ByteBufferAndString[maxSize];
        size = 0;
    }

    private int leftChild(int index) {
        // Zero-based layout: index 0 has children 1 and 2, and index 3 has children 7 and 8.
        return ((index + 1) << 1) - 1;
    }

    private int rightChild(int index) {
        return (index + 1) << 1;
    }

    private void swap(int index1, int index2) {
        final ByteBufferAndString temp = entries[index1];
        entries[index1] = entries[index2];
        entries[index2] = temp;
        entries[index1].heapIndex = index1;
        entries[index2].heapIndex = index2;
    }

    private void siftUp(int index) {
        while (index > 0) {
            int parent = (index - 1) >> 1;
            if (entries[index].lastAccessTime >= entries[parent].lastAccessTime) {
                break;
            }
            swap(index, parent);
            index = parent;
        }
    }

    /**
     * Sifts the entry at the given slot down to its place.
     */
    private void siftDown(int parent) {
        int leftChild = leftChild(parent);
        int rightChild = rightChild(parent);
        int minIndex = parent;
        
        while (leftChild < size) {
            if (entries[leftChild].lastAccessTime < entries[minIndex].lastAccessTime) {
                minIndex = leftChild;
            }
            
            if (rightChild < size) {
                if (entries[rightChild].lastAccessTime < entries[minIndex].lastAccessTime) {
                    minIndex = rightChild;
                }

            }
            
            if (minIndex != parent) {
                swap(minIndex, parent);
                parent = minIndex;
                leftChild = leftChild(parent);
                rightChild = rightChild(parent);
            } else {
                break;
            }
        }
    }

    /**
     * Null when the heap is empty.
     */
    public ByteBufferAndString peek() {
        return entries[0];
    }
    
    /**
     * @param offererFirstLast the newly added item
     * @return if the heap is already full, kicks out and returns the oldest last access time in the heap, 
     *         otherwise, returns null
     */
    public ByteBufferAndString offer(ByteBufferAndString offererFirstLast) {
        // The new item is placed at the end and sifted up from there.
        if (size < entries.length) {
            entries[size] = offererFirstLast;
            entries[size].heapIndex = size;
            siftUp(size++);
        } else {
            // When full, the root is evicted and the offered item takes its slot.
            ByteBufferAndString removed = entries[0];
            entries[0] = offererFirstLast;
            entries[0].heapIndex = 0;
            siftDown(0);
            // Marks the evicted entry as out of the heap so promote skips it.
            removed.heapIndex = -1;
            return removed;
        }
        
        return null;
    }
    
    /**
     * Sifts the item down from its slot; entries with heapIndex -1 are ignored.
     */
    public void promote(ByteBufferAndString item) {
        if(item.heapIndex != -1) {
            siftDown(item.heapIndex);
        }
    }
    
    public int size() {
        return size;
    }
}
