/*
 * Builds JSON reports of the device's cameras and hands them to DeviceReportSupport.report under a
 * label. The camera1 path turns a CameraCharacteristics1 into a Camera1Report, splitting its
 * flattened parameter string into a map. The camera2 path lists every camera id from CameraManager
 * and walks each camera's characteristics keys. Each value of a framework type (rects, sizes,
 * ranges, rationals, stream maps and others) is converted into plain arrays or report objects.
 * These go into a flat name/value array that fastjson can serialise. Failures on one key, one
 * camera or one recommended use case are swallowed, so a partial report is still produced.
 */
package com.taobao.tixel.tracking.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.hardware.camera2.params.MandatoryStreamCombination;
import android.hardware.camera2.params.RecommendedStreamConfigurationMap;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.Build;
import android.renderscript.Allocation;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.view.SurfaceHolder;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.camera.v1.CameraCharacteristics1;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.android.camera.CameraCharacteristicSet;
import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.function.IntFunction;
import com.taobao.tixel.tracking.model.android.Camera1Report;
import com.taobao.tixel.tracking.model.android.camera2.Camera2Report;
import com.taobao.tixel.tracking.model.android.camera2.CameraCharacteristicsReport;
import com.taobao.tixel.tracking.model.android.camera2.MandatoryStreamCombinationReport;
import com.taobao.tixel.tracking.model.android.camera2.RecommendedStreamConfigurationMapReport;
import com.taobao.tixel.tracking.model.android.camera2.StreamConfigurationMapReport;
import com.taobao.tixel.util.ArraySupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraReportSupport {

    /**
     * Splits on ';' and then at the first '=', so a value may itself contain '='. Pieces with no
     * '=' are dropped, and a repeated key keeps its last value. A null string yields an empty map
     * rather than null. Example: "a=1;b=x=y;c" becomes {a=1, b=x=y}.
     */
    private static Map<String, String> parseCameraParameters(@Nullable final String flattenedParameters) {
        final HashMap<String, String> params = new HashMap<>(128);
        if (null != flattenedParameters) {
            final TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
            splitter.setString(flattenedParameters);
            for (final String kv : splitter) {
                final int index = kv.indexOf('=');
                if (-1 != index) {
                    params.put(kv.substring(0, index), kv.substring(index+1));
                }
            }
        }
        return params;
    }

    /**
     * Copies the scalar fields of the camera1 characteristics as they are; only the parameter
     * string is reshaped.
     */
    static Camera1Report buildCamera1Report(final CameraCharacteristics1 characteristics1) {
        final Camera1Report report = new Camera1Report();
        report.id = characteristics1.id;
        report.lensFacing = characteristics1.facing;
        report.canDisableShutterSound = characteristics1.canDisableShutterSound;
        report.sensorOrientation = characteristics1.orientation;
        report.parameters = parseCameraParameters(characteristics1.flattenedParameters);
        return report;
    }

    /**
     * Null stays null rather than becoming an empty array, so the report can tell "not queried"
     * from "no ids".
     */
    @Nullable
    private static String[] setToArray(@Nullable Set<String> set) {
        if (null != set) {
            return set.toArray(new String[0]);
        }
        return null;
    }

    /**
     * Used as the per-element mapper for size arrays. A 1920x1080 size becomes [1920, 1080].
     */
    static final int[] exportSize(Size size) {
        return sizeToArray(size);
    }

    private static int[] sizeToArray(Size size) {
        return new int[] {size.getWidth(), size.getHeight()};
    }

    /**
     * Used as the per-element mapper for rect arrays, giving [left, top, right, bottom].
     */
    static final int[] exportRect(Rect rect) {
        return rectToArray(rect);
    }

    private static int[] rectToArray(Rect rect) {
        return new int[] {rect.left, rect.top, rect.right, rect.bottom};
    }

    /**
     * Returns the same array instance. It serves as the transformer where the looked-up value is
     * already an int[] and needs no reshaping.
     */
    static final int[] identityIntArray(int[] array) {
        return array;
    }

    static final int[][] exportSizes(Size[] sizes) {
        return sizesToArrays(sizes);
    }

    /**
     * Keeps the numerator and denominator separately as returned, so 1/3 becomes [1, 3].
     */
    private static int[] rationalToArray(Rational rational) {
        return new int[] {rational.getNumerator(), rational.getDenominator()};
    }

    private static float[] rectFToArray(RectF rect) {
        return new float[] {rect.left, rect.top, rect.right, rect.bottom};
    }

    private static float[] sizeFToArray(SizeF size) {
        return new float[] {size.getWidth(), size.getHeight()};
    }

    /**
     * The range's element type varies by key, so the bounds are kept as boxed Objects. A 15..30
     * fps range becomes [15, 30].
     */
    private static Object[] rangeToArray(Range<?> range) {
        return new Object[] {range.getLower(), range.getUpper()};
    }

    /**
     * getOffsetForIndex takes (column, row), so the order is the top row left to right, then the
     * bottom row.
     */
    private static int[] blackLevelToArray(BlackLevelPattern pattern) {
        return new int[] {
            pattern.getOffsetForIndex(0, 0),
            pattern.getOffsetForIndex(1, 0),
            pattern.getOffsetForIndex(0, 1),
            pattern.getOffsetForIndex(1, 1),
        };
    }

    /**
     * getElement takes (column, row), and with the column loop outermost the result is
     * column-major. Element column 1, row 2 lands at index 1*3+2 = 5, and each slot holds
     * [numerator, denominator].
     */
    private static int[][] colorSpaceTransformToArray(ColorSpaceTransform transform) {
        int[][] array = new int[9][];
        for (int c = 0; c < 3; ++c) {
            for (int r = 0; r < 3; ++r) {
                array[c * 3 + r] = rationalToArray(transform.getElement(c, r));
            }
        }
        return array;
    }

    @Nullable
    private static int[][] rectsToArrays(@Nullable Rect[] values) {
        // Null input gives a null result, so an absent value stays absent in the JSON.
        if (null == values) {
            return null;
        }

        // The output has one slot per input rect and is handed to ArraySupport.mapArray with
        // exportRect as the mapper.
        int[][] vectors = new int[values.length][];
        ArraySupport.mapArray(
            values,
            vectors,
            CameraReportSupport::exportRect
        );

        return vectors;
    }

    @Nullable
    private static int[][] sizesToArrays(@Nullable Size[] values) {
        if (null == values) {
            return null;
        }

        // One slot per input size, filled through exportSize by ArraySupport.mapArray.
        int[][] vectors = new int[values.length][];
        ArraySupport.mapArray(
            values,
            vectors,
            CameraReportSupport::exportSize
        );

        return vectors;
    }

    /**
     * Converts each range in order. For example [30..30, 15..60] becomes [[30, 30], [15, 60]].
     */
    @Nullable
    private static Object[][] rangesToArrays(@Nullable Range<?>[] values) {
        if (null == values) {
            return null;
        }

        Object[][] vectors = new Object[values.length][];
        for (int i = 0; i < vectors.length; ++i) {
            vectors[i] = rangeToArray(values[i]);
        }

        return vectors;
    }

    /**
     * Called only from the API 29 branch of fillCharacteristicsReport. Null input gives null, and
     * the output keeps the input length.
     */
    @Nullable
    @RequiresApi(29)
    private static MandatoryStreamCombinationReport[] toCombinationReports(@Nullable MandatoryStreamCombination[] values) {
        if (null == values) {
            return null;
        }
        MandatoryStreamCombinationReport[] reports = new MandatoryStreamCombinationReport[values.length];
        ArraySupport.mapArray(
            values,
            reports,
            CameraReportSupport::toCombinationReport
        );
        return reports;
    }

    /**
     * Serves as the method reference handed to ArraySupport.mapArray for combination arrays.
     */
    static final MandatoryStreamCombinationReport toCombinationReport(MandatoryStreamCombination report) {
        return buildMandatoryStreamCombinationReport(report);
    }

    /**
     * Keeps only the description text and the reprocessable flag of each combination.
     */
    @RequiresApi(29)
    private static MandatoryStreamCombinationReport buildMandatoryStreamCombinationReport(MandatoryStreamCombination original) {
        MandatoryStreamCombinationReport report = new MandatoryStreamCombinationReport();
        report.description = original.getDescription();
        report.reprocessable = original.isReprocessable();
        return report;
    }

    @RequiresApi(29)
    static RecommendedStreamConfigurationMapReport buildRecommendedStreamConfigurationMapReport(int useCase, CameraCharacteristics characteristics) {
        RecommendedStreamConfigurationMapReport report = new RecommendedStreamConfigurationMapReport();
        try {
            RecommendedStreamConfigurationMap map = characteristics.getRecommendedStreamConfigurationMap(useCase);
            report.recommendedUseCase = map.getRecommendedUseCase();

            Set<Integer> inputFormats = map.getInputFormats();
            // Input formats are copied only when the set is present; otherwise the field keeps its
            // default.
            if (null != inputFormats) {
                report.inputFormats = ArraySupport.toIntArray(inputFormats);
            }
        }
        catch (Exception ignored) {
        }
        return report;
    }

    /**
     * Builds a map from an array. Keys come from keyTransformer, and values come from valueGetter
     * followed by transformer. Elements whose getter yields null are skipped, and two elements
     * with the same key leave the later one. A null array gives a null map, not an empty one.
     */
    @Nullable
    private static <IK, IV, K, V> Map<K, V> toMap(
        @Nullable IK[] values,
        @NonNull Function<IK, IV> valueGetter,
        @NonNull Function<IK, K> keyTransformer,
        @NonNull Function<IV, V> transformer
    ) {
        Map<K, V> map = null;
        if (null != values) {
            map = new HashMap<>(values.length);
            for (IK i : values) {
                IV value = valueGetter.apply(i);
                if (null != value) {
                    V transformedValue = transformer.apply(value);
                    map.put(
                        keyTransformer.apply(i),
                        transformedValue
                    );
                }
            }
        }
        return map;
    }

    /**
     * Int-keyed form of toMap: each key is looked up, null results are skipped, and keys are boxed
     * to Integer. A null key array gives a null map.
     */
    @Nullable
    private static <R, I> Map<Integer, R> toIntKeyedMap(
        @Nullable int[] keys,
        @NonNull IntFunction<I> valueGetter,
        @NonNull Function<I, R> valueTransformer
    ) {
        Map<Integer, R> map = null;
        if (null != keys) {
            map = new HashMap<>(keys.length);
            for (int key : keys) {
                I value = valueGetter.apply(key);
                if (null != value) {
                    map.put(key, valueTransformer.apply(value));
                }
            }
        }
        return map;
    }

    /**
     * The surface classes go in as a raw Class array, so the generic call needs an unchecked
     * suppression.
     */
    @SuppressWarnings("unchecked")
    static StreamConfigurationMapReport buildStreamConfigurationMapReport(StreamConfigurationMap map) {
        final StreamConfigurationMapReport report = new StreamConfigurationMapReport();
        // The output format list drives both per-format size maps below, so it must be read first.
        report.outputFormats = map.getOutputFormats();

        report.formatOutputSizes = toIntKeyedMap(
            report.outputFormats,
            map::getOutputSizes,
            CameraReportSupport::exportSizes
        );

        // Sizes per consumer class, keyed by fully qualified class name. Classes for which no
        // sizes come back are left out of the map.
        report.surfaceOutputSizes = toMap(
            new Class[] {
                ImageReader.class,
                MediaCodec.class,
                MediaRecorder.class,
                SurfaceHolder.class,
                SurfaceTexture.class,
                Allocation.class
            },
            map::getOutputSizes,
            Class::getName,
            CameraReportSupport::exportSizes
        );

        report.highSpeedVideoFpsRanges = rangesToArrays(map.getHighSpeedVideoFpsRanges());

        report.highSpeedVideoSizes = sizesToArrays(map.getHighSpeedVideoSizes());

        // High-resolution sizes and the input format queries need API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            report.formatHighResolutionOutputSizes = toIntKeyedMap(
                report.outputFormats,
                map::getHighResolutionOutputSizes,
                CameraReportSupport::exportSizes
            );

            // Input formats drive both input-keyed maps below. If this is null, both stay null.
            report.inputFormats = map.getInputFormats();

            report.formatInputSizes = toIntKeyedMap(
                report.inputFormats,
                map::getInputSizes,
                CameraReportSupport::exportSizes
            );

            // Maps each input format to the output formats it can be reprocessed into. The values
            // are already int[], so identityIntArray passes them through.
            report.formatValidOutputFormatsForInput = toIntKeyedMap(
                report.inputFormats,
                map::getValidOutputFormatsForInput,
                CameraReportSupport::identityIntArray
            );
        }

        return report;
    }

    static void fillCharacteristicsReport(CameraCharacteristicsReport report, CameraCharacteristics characteristics) throws Exception {
        // Holds alternating entries: key name, then converted value, e.g. [name0, value0, name1,
        // value1].
        List<Object> objects = new ArrayList<>();

        for (CameraCharacteristics.Key<?> key : characteristics.getKeys()) {
            try {
                // Values of types not matched below, such as boxed numbers, booleans and int
                // arrays, are stored unchanged.
                Object value = characteristics.get(key);

                if (value instanceof StreamConfigurationMap) {
                    value = buildStreamConfigurationMapReport((StreamConfigurationMap) value);
                }
                else if (value instanceof RectF) {
                    value = rectFToArray((RectF) value);
                }
                else if (value instanceof Rect) {
                    value = rectToArray((Rect) value);
                }
                else if (value instanceof Rect[]) {
                    value = rectsToArrays((Rect[]) value);
                }
                else if (value instanceof Rational) {
                    value = rationalToArray((Rational) value);
                }
                else if (value instanceof Size) {
                    value = sizeToArray((Size) value);
                }
                else if (value instanceof Size[]) {
                    value = sizesToArrays((Size[]) value);
                }
                else if (value instanceof SizeF) {
                    value = sizeFToArray((SizeF) value);
                }
                else if (value instanceof Range) {
                    value = rangeToArray((Range<?>) value);
                }
                else if (value instanceof Range[]) {
                    value = rangesToArrays((Range<?>[]) value);
                }
                else if (value instanceof BlackLevelPattern) {
                    value = blackLevelToArray((BlackLevelPattern) value);
                }
                else if (value instanceof ColorSpaceTransform) {
                    value = colorSpaceTransformToArray((ColorSpaceTransform) value);
                }
                else if (Build.VERSION.SDK_INT >= 29) { // API 29 or newer
                    if (value instanceof MandatoryStreamCombination[]) {
                        value = toCombinationReports(  (MandatoryStreamCombination[]) value);
                    }
                }

                // Name and value are added only after conversion succeeds. A key that throws adds
                // neither, which keeps the pairs aligned.
                objects.add(key.getName());
                objects.add(value);
            }
            catch (Exception ignored) {

            }
        }

        report.characteristics = objects.toArray();

        // Physical camera ids need API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            report.physicalCameraIds = setToArray(characteristics.getPhysicalCameraIds());
        }

        if (Build.VERSION.SDK_INT >= 29) {
            // recommended stream configuration use cases to query
            int[] useCases = new int[] {
                6,
                0,
                5,
                1,
                3,
                2,
                4,
            };

            // One report per use case, in the listed order. mapInts is given characteristics to
            // pass along to buildRecommendedStreamConfigurationMapReport.
            report.recommendStreamConfigurationMaps = new RecommendedStreamConfigurationMapReport[useCases.length];
            ArraySupport.mapInts(
                useCases,
                report.recommendStreamConfigurationMaps,
                CameraReportSupport::buildRecommendedStreamConfigurationMapReport,
                characteristics
            );
        }
    }

    /**
     * Any failure propagates to the caller instead of being swallowed here.
     */
    static final String camera1ToJson(CameraCharacteristics1 characteristics1) throws Exception {
        Camera1Report report = buildCamera1Report(characteristics1);
        return JSON.toJSONString(report);
    }

    static Camera2Report buildCamera2Report(Context context) throws Exception {
        final Camera2Report report = new Camera2Report();

        // One report entry is produced for each id the camera service lists.
        CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);

        String[] ids = manager.getCameraIdList();
        if (null != ids) {
            CameraCharacteristicsReport[] characteristicsList = new CameraCharacteristicsReport[ids.length];

            for (int i = 0; i < characteristicsList.length; ++i) {
                String id = ids[i];

                // The id is set before filling. If filling throws, the entry still appears with
                // its id and whatever was set before the failure.
                CameraCharacteristicsReport characteristics = new CameraCharacteristicsReport();
                characteristics.id = id;
                try {
                    fillCharacteristicsReport(characteristics, manager.getCameraCharacteristics(id));
                }
                catch (Exception ignored) {

                }
                // Slot i always matches ids[i], including for cameras whose characteristics could
                // not be read.
                characteristicsList[i] = characteristics;
            }

            report.cameraList = characteristicsList;
        }

        return report;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static final String camera2ReportJson(Context context) throws Exception {
        return JSON.toJSONString(buildCamera2Report(context));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void reportCamera2(Context context, Tracker tracker) {
        DeviceReportSupport.report(context, tracker, "CAMERA2", () -> camera2ReportJson(context));
    }

    /**
     * Assumes the set is a CameraCharacteristics1; any other type fails the cast. The camera id is
     * part of the label, so each camera1 device reports separately.
     */
    private static void reportCamera1(Context context, Tracker tracker, CameraCharacteristicSet characteristicSet) {
        final CameraCharacteristics1 characteristics1 = (CameraCharacteristics1)characteristicSet;
        DeviceReportSupport.report(context, tracker, "CAMERA1_" + characteristics1.id, () -> camera1ToJson(characteristics1));
    }

    /**
     * Values other than 1 and 2 fall through the switch and report nothing.
     */
    public static void reportCameraDevice(Context context, Tracker tracker, CameraCharacteristicSet characteristicSet) {
        // device API: 1 selects the camera1 report, 2 the camera2 report
        switch (characteristicSet.getInteger(2)) {
            case 1:
                reportCamera1(context, tracker, characteristicSet);
                break;
            case 2:
                reportCamera2(context, tracker);
                break;
        }
    }
}
