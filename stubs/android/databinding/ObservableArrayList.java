// Stand-in for android.databinding.ObservableArrayList of the data binding library AAR
// (com.android.databinding:library), which no registry here serves; ObservableList comes from
// the served baseLibrary.
package android.databinding;

import java.util.ArrayList;
import java.util.Collection;

public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {

    private transient ListChangeRegistry listeners = new ListChangeRegistry();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notifyAdd(size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        notifyAdd(index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int oldSize = size();
        boolean added = super.addAll(collection);
        if (added) {
            notifyAdd(oldSize, size() - oldSize);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        boolean added = super.addAll(index, collection);
        if (added) {
            notifyAdd(index, collection.size());
        }
        return added;
    }

    @Override
    public void clear() {
        int oldSize = size();
        super.clear();
        if (oldSize != 0) {
            notifyRemove(0, oldSize);
        }
    }

    @Override
    public T remove(int index) {
        T val = super.remove(index);
        notifyRemove(index, 1);
        return val;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            remove(index);
            return true;
        }
        return false;
    }

    @Override
    public T set(int index, T object) {
        T val = super.set(index, object);
        listeners.notifyChanged(this, index, 1);
        return val;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        notifyRemove(fromIndex, toIndex - fromIndex);
    }

    private void notifyAdd(int start, int count) {
        listeners.notifyInserted(this, start, count);
    }

    private void notifyRemove(int start, int count) {
        listeners.notifyRemoved(this, start, count);
    }

    /**
     * Calls each registered callback with the change, in the manner of the library's registry.
     */
    static class ListChangeRegistry extends CallbackRegistry<OnListChangedCallback, ObservableList, int[]> {

        private static final CallbackRegistry.NotifierCallback<OnListChangedCallback, ObservableList, int[]> NOTIFIER =
                new CallbackRegistry.NotifierCallback<OnListChangedCallback, ObservableList, int[]>() {
                    @Override
                    public void onNotifyCallback(OnListChangedCallback callback, ObservableList sender, int what, int[] range) {
                        switch (what) {
                            case 1:
                                callback.onItemRangeChanged(sender, range[0], range[1]);
                                break;
                            case 2:
                                callback.onItemRangeInserted(sender, range[0], range[1]);
                                break;
                            case 4:
                                callback.onItemRangeRemoved(sender, range[0], range[1]);
                                break;
                            // Any code other than 1, 2 and 4, including 3, reaches onChanged here.
                            // The library's ListChangeRegistry instead sends code 3 to
                            // onItemRangeMoved; nothing in this class sends it.
                            default:
                                callback.onChanged(sender);
                                break;
                        }
                    }
                };

        ListChangeRegistry() {
            super(NOTIFIER);
        }

        void notifyChanged(ObservableList list, int start, int count) {
            notifyCallbacks(list, 1, new int[] {start, count});
        }

        void notifyInserted(ObservableList list, int start, int count) {
            notifyCallbacks(list, 2, new int[] {start, count});
        }

        void notifyRemoved(ObservableList list, int start, int count) {
            notifyCallbacks(list, 4, new int[] {start, count});
        }
    }
}
