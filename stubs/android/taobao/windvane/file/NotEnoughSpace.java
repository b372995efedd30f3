// Stand-in for WindVane's NotEnoughSpace: a write failed because the storage is full.
package android.taobao.windvane.file;

public class NotEnoughSpace extends Exception {
    public NotEnoughSpace(String message) {
        super(message);
    }
}
