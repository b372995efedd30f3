/*
 * Holds one pooled numeric measurement: a value, an optional offset, a finish flag and, once a
 * Measure's bounds are applied, a list of half-open buckets that count how many values fell in
 * each range. Instances are taken from the shared pool through create and reset through clean,
 * which clears every field. merge adds another measurement's value and offset into this one and
 * counts the other value in its bucket. setBuckets has to run before any bucket counting happens,
 * because getBucket finds nothing while buckets is null. Parcel transfer carries finish, offset
 * and value only.
 */
package com.alibaba.mtl.appmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.appmonitor.pool.BalancedPool;
import com.alibaba.appmonitor.pool.Reusable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasureValue implements Parcelable, Reusable, IMerge<MeasureValue> {

    private double value;

    /**
     * Null means no offset was given; writeToParcel turns null into 0.0, and merge starts from 0.0
     * only when the other side brings an offset.
     */
    private Double offset;

    private boolean finish;

    @Deprecated
    public MeasureValue() {
    }

    /**
     * 不推荐使用这个方法
     * 
     * <p>
     * 请使用{@link MeasureValue#create(double)}来代替
     * </p>
     */
    @Deprecated
    public MeasureValue(double value) {
        this.value = value;
    }

    /**
     * 不推荐使用这个方法
     * 
     * <p>
     * 请使用{@link MeasureValue#create(double, double)}来代替
     * </p>
     */
    @Deprecated
    public MeasureValue(double value, double offset) {
        this.offset = offset;
        this.value = value;
        this.finish = false;
    }

    public static MeasureValue create() {
        return BalancedPool.a().poll(MeasureValue.class);
    }

    public static MeasureValue create(double value) {

        return BalancedPool.a().poll(MeasureValue.class, value);
    }

    public static MeasureValue create(double value, double offset) {

        return BalancedPool.a().poll(MeasureValue.class, value, offset);
    }

    /**
     * buckets
     */
    private List<Bucket> buckets;

    @Override
    public void clean() {
        synchronized (this) {
            value = 0;
            offset = null;
            finish = false;
            // Dropping buckets lets setBuckets build them again on the next use, since it only
            // builds them while buckets is null.
            buckets = null;
        }
    }

    @Override
    public void fill(Object... o) {
        synchronized (this) {
            if (o != null) {
                if (o.length > 0) {
                    value = (Double)o[0];
                }
                if (o.length > 1) {
                    offset = (Double)o[1];
                    // Supplying an offset clears finish, as the two-argument constructor does.
                    finish = false;
                }
            }
        }
    }

    /**
     * Linear search that returns the first bucket whose half-open range holds t, or null when
     * buckets is unset or no range matches.
     */
    private Bucket getBucket(double t) {
        if (buckets != null) {
            for (int i = 0; i < buckets.size(); i++) {
                if (buckets.get(i).contains(t)) {
                    return buckets.get(i);
                }
            }
        }
        return null;
    }

    protected void setBuckets(Measure Measure) {
        synchronized (this) {

            List<Double> bounds = Measure.getBounds();
            // At least two bounds are needed to form one range, and the list is built only once
            // per instance until clean resets it.
            if (bounds != null && bounds.size() >= 2 && buckets == null) {
                buckets = new ArrayList<Bucket>();
                // Adjacent bounds are paired, so bounds [0, 10, 100] give the buckets [0,10) and
                // [10,100).
                for (int i = 0; i + 1 < bounds.size(); i++) {
                    buckets.add(new Bucket(bounds.get(i), bounds.get(i + 1)));
                }
                // The instance's own current value is counted once, at the moment the buckets are
                // created.
                Bucket b = getBucket(value);
                if (b != null) {
                    b.increment();
                }
            }
        }
    }

    private class Bucket {
        private Double min;

        private Double max;

        private long count = 0;

        public Bucket(Double min, Double max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Half-open test min <= t < max, so with bounds 10 and 100 the value 10 is inside and 100
         * is not; a null t is never contained.
         */
        public boolean contains(Double t) {
            if (t != null) {
                Double _min = min;
                Double _max = max;
                if (min == null) {
                    // an unset lower bound is open ("-∞")
                    _min = Double.NEGATIVE_INFINITY;
                }
                // An unset upper bound uses the largest finite double as the limit.
                if (max == null) {
                    _max = (Double)Double.MAX_VALUE;
                }
                if (t >= _min && t < _max) {
                    return true;
                }
            }
            return false;
        }

        public void increment() {
            count++;
        }
    }

    public Map<String, Double> getBuckets() {
        synchronized (this) {
            Map<String, Long> rs = null;

            // Only buckets with a non-zero count appear, keyed as "min,max" with unset ends
            // written as -∞ and ∞; null is returned while buckets is unset.
            if (buckets != null) {
                rs = new HashMap<String, Long>();

                for (Bucket b : buckets) {
                    if (b.count > 0) {
                        rs.put(((b.min == null) ? "-∞" : b.min) + "," + ((b.max == null) ? "∞" : b.max), b.count);
                    }
                }
            }
            // the map values are the bucket counts
            return (Map) rs;
        }
    }

    public Double getOffset() {
        return offset;
    }

    public double getValue() {
        return value;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public static final Creator<MeasureValue> CREATOR = new Creator<MeasureValue>() {

        @Override
        public MeasureValue createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public MeasureValue[] newArray(int size) {
            return newMeasureArray(size);
        }

        public MeasureValue parseFromParcel(Parcel source) {
            return MeasureValue.readFromParcel(source);
        }

        public MeasureValue[] newMeasureArray(int size) {
            return new MeasureValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 这里没有对buckets进行parcel处理。<br>
     * 通过本类的{@link MeasureValue#readFromParcel(Parcel)}创建的对象在{@link MeasureValue#merge(MeasureValue)}中不会统计buckets。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        try {
            dest.writeInt(finish ? 1 : 0);
            // A null offset is written as 0.0, so the reading side always gets a non-null offset.
            dest.writeDouble((offset == null) ? 0.0 : offset);
            dest.writeDouble(value);
        } catch (Throwable e) {
            // ignore
        }
    }

    static MeasureValue readFromParcel(Parcel source) {
        MeasureValue m = null;

        try {
            // Fields are read in the same order writeToParcel wrote them; if a read throws, the
            // stack trace is printed and null is returned.
            boolean finish = (source.readInt() != 0);
            double offset = source.readDouble();
            double value = source.readDouble();

            m = MeasureValue.create();
            m.finish = finish;
            m.offset = offset;
            m.value = value;
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return m;
    }

    @Override
    public void merge(MeasureValue other) {
        synchronized (this) {
            if (other != null) {
                try {

                    // For example, merging value 3.0 with offset 2.0 into value 1.0 with a null
                    // offset gives value 4.0 and offset 2.0.
                    value += other.getValue();
                    if (other.getOffset() != null) {
                        if (offset == null) {
                            offset = 0.0;
                        }
                        offset += other.getOffset();
                    }

                    // The other measurement's value, not the new sum, selects the bucket; with
                    // buckets unset nothing is counted.
                    Bucket b = getBucket(other.getValue());
                    if (b != null) {
                        b.increment();
                    }
                } catch (Throwable e) {
                    // do nothing
                }
            }
        }
    }

}
