/*
 * Detects face actions in plain Java, with one SingleFaceActionDetector per face slot, reading
 * face data from a ResourceView. Each update call runs every per-face detector on the matching
 * element. Each detector packs eight yes/no results into an int bitmask: bit 0 mouth open, 1 sharp
 * move, 2 brow move, 3 nod, 4 blink, 5 tilt, 6 shake, 7 open. Several checks compare the current
 * call with values kept from earlier calls, so update is meant to run once per frame, in frame
 * order.
 */
package com.taobao.taopai.stage.content;

import com.taobao.taopai.stage.util.FaceDataUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FaceActionDetector0 {

    /**
     * Grows to the largest face count seen and never shrinks, so a face slot keeps its history
     * across frames even when fewer faces are present.
     */
    private ArrayList<SingleFaceActionDetector> detectors = new ArrayList<>();

    /**
     * Update the detectors
     */
    public void update(ResourceView map) {
        final int count = map.getCount();
        final int size = detectors.size();
        for (int i = size; i < count; ++i) {
            detectors.add(new SingleFaceActionDetector());
        }

        for (int i = 0; i < count; ++i) {
            final SingleFaceActionDetector detector = detectors.get(i);
            detector.update(map, i);
        }
    }

    /**
     * Returns the bitmask from that slot's last update. faceIndex must be below the largest count
     * passed to update so far, or ArrayList throws IndexOutOfBoundsException. A slot beyond the
     * current count still returns its older state.
     */
    public int getState(int faceIndex) {
        return detectors.get(faceIndex).state;
    }

    /**
     * Detector for single face
     */
    static class SingleFaceActionDetector {
        /**
         * Bitmask written through setState; every bit is set or cleared on each update, so it
         * reflects only the latest call.
         */
        int state;

        private int nodCounter = 0;
        private int openCounter = 0;
        private int shakeCounter = 0;
        private int tiltCounter = 0;

        private float heldTilt = 0f;
        private float heldNod = 0f;
        private float heldShake = 0f;
        private float heldOpen = 0f;

        /**
         * Double.MAX_VALUE makes the first sharp-move difference hugely negative, so the first
         * call can never fire.
         */
        private double prevPointX = Double.MAX_VALUE;
        private double prevPointY = Double.MAX_VALUE;
        /**
         * Double.MIN_VALUE is the smallest positive double, so the first brow check compares
         * against almost zero, does not fire for positive distances, and stores the first values.
         */
        private double prevRefX = Double.MIN_VALUE;
        private double prevRefY = Double.MIN_VALUE;

        /**
         * Sampling period for the counter-based nod, tilt, shake and open checks; each threshold
         * below is in the units of the face value or landmark distance it is compared with.
         */
        private int windowSize = 5;
        private float nodThreshold = .05f;
        private float tiltThreshold = .1f;
        private float shakeThreshold = .30f;
        private float openThreshold = .3f;
        private float eyeRatioThreshold = 3.5f;
        private float moveThreshold = 4f;
        private float mouthRatioThreshold = 3f;
        private float scaleRatioThreshold = 0.065f;

        SingleFaceActionDetector() {
        }

        private void setState(int index, boolean yes) {
            if (yes) {
                state |= 1 << index;
            } else {
                state &= ~(1 << index);
            }
        }

        /**
         * Clears the counters and held samples but leaves state and the previous landmark
         * distances as they are.
         */
        public void reset() {
            nodCounter = 0;
            openCounter = 0;
            shakeCounter = 0;
            tiltCounter = 0;
            heldTilt = 0f;
            heldNod = 0f;
            heldShake = 0f;
            heldOpen = 0f;
        }

        // distance between two landmark points of the buffer
        public float distance(ByteBuffer buffer, int absoluteOffset, int i, int j) {
            // Each landmark is two consecutive floats, x then y, so point i sits at absoluteOffset
            // + i*8 bytes; for example i=84 reads x at offset+672 and y at offset+676. Absolute
            // getFloat leaves the buffer position unchanged.
            float x1 = buffer.getFloat(absoluteOffset + (i * 2 + 0) * 4);
            float y1 = buffer.getFloat(absoluteOffset + (i * 2 + 1) * 4);
            float x2 = buffer.getFloat(absoluteOffset + (j * 2 + 0) * 4);
            float y2 = buffer.getFloat(absoluteOffset + (j * 2 + 1) * 4);
            float dx = x1 - x2;
            float dy = y1 - y2;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        public void update(ResourceView view, int index) {
            // Nod and tilt both read the face Y value, and shake and open both read face X; each
            // check keeps its own counter and held sample.
            float faceY = FaceDataUtil.getFaceY(view, index);
            setState(3, detectNod(faceY));
            setState(5, detectTilt(faceY));
            float faceX = FaceDataUtil.getFaceX(view, index);
            setState(6, detectShake(faceX));
            setState(7, detectOpen(faceX));

            // read the raw landmark data
            int accessor = view.findAccessor(272);
            // The layout must have an accessor with semantic 272; otherwise findAccessor returns
            // -1 and getOffset throws on the negative cache index. The result is this face's
            // landmark block in bytes: stride*index plus the accessor offset.
            int offset = view.getOffset(accessor, index);

            // getStorage resets position and limit; the reads below are absolute, so only the
            // buffer contents matter.
            ByteBuffer buffer = view.getStorage();

            setState(0, detectMouthOpen(buffer, offset));

            setState(1, detectSharpMove(buffer, offset));

            setState(2, detectBrowMove(buffer, offset));

            setState(4, detectBlink(buffer, offset));
        }


        /**
         * Samples the value when the counter is a multiple of windowSize, so two compared samples
         * are windowSize calls apart. It reports a nod when the value rose by at least
         * nodThreshold and is positive. Trace: samples 0.10 and then 0.16 five calls later give
         * 0.06 >= 0.05, so it returns true and resets the counter and held value, which starts a
         * fresh window. A held value of exactly 0 counts as no sample yet.
         */
        public boolean detectNod(float nod) {
            // Wraps the counter long before int overflow; wrapping only shifts the sampling phase.
            if (nodCounter > 10000)
                nodCounter = 0;
            float tempHeld = heldNod;
            if (0 == nodCounter % windowSize) {
                ++nodCounter;
                if (0 == heldNod) {
                    heldNod = nod;
                } else {
                    heldNod = nod;
                    if (heldNod - tempHeld >= nodThreshold && heldNod > 0) {
                        heldNod = 0f;
                        nodCounter = 0;
                        return true;
                    }
                }
                return false;
            }
            ++nodCounter;
            return false;
        }

        public boolean detectMouthOpen(ByteBuffer buffer, int offset) {
            // Divides the 84–90 distance by the 98–102 distance and compares the ratio with
            // eyeRatioThreshold (3.5); a zero denominator gives false instead of a division by
            // zero. Example: 35/10 = 3.5 counts as open, 40/10 does not.
            double circleLength = distance(buffer, offset, 84, 90);
            double mouthLength = distance(buffer, offset, 102, 98);
            return mouthLength > 0 && circleLength / mouthLength <= eyeRatioThreshold;
        }

        public boolean detectTilt(float tilt) {
            // The counter is bumped first, so with windowSize 5 the value is cached on calls 1, 6,
            // 11 and compared on calls 4, 9, 14, three calls later. A tilt is a drop of at least
            // tiltThreshold: held 0.3 and current 0.15 give -(0.15-0.3) = 0.15 >= 0.1, so it
            // returns true. If both values are zero the test is skipped.
            ++tiltCounter;
            if (tiltCounter > 10000)
                tiltCounter = 0;
            float tempHeld = heldTilt;
            if (1 == tiltCounter % windowSize) { // cache the value every windowSize frames
                heldTilt = tilt;
            } else if ((windowSize - 1) == tiltCounter % windowSize) {
                if ((0 != tempHeld) || (0 != tilt)) {
                    if (-(tilt - tempHeld) >= tiltThreshold) {
                        heldTilt = 0;
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean detectSharpMove(ByteBuffer buffer, int offset) {
            double distancex;
            double distancey;

            // if the distance is over the threshold, return true
            // and keep the new point for update

            distancex = distance(buffer, offset, 73, 35);
            distancey = distance(buffer, offset, 76, 40);
            // Fires when either distance grew by more than moveThreshold (4) since the previous
            // call; a shrinking distance never fires. Both paths store the new distances, so each
            // call compares only with the call just before it.
            if (distancex - prevPointX > moveThreshold || distancey - prevPointY > moveThreshold) {
                prevPointX = distancex;
                prevPointY = distancey;
                return true;
            }

            prevPointX = distancex;
            prevPointY = distancey;

            return false;
        }

        public boolean detectShake(float shake) {
            //detect by face x
            ++shakeCounter;
            if (shakeCounter > 10000)
                shakeCounter = 0;
            float tempHeld = heldShake;

            // Unlike tilt, the value is cached when the counter is a multiple of windowSize (calls
            // 5, 10) and compared at remainder windowSize-1 (calls 9, 14), four calls later. A
            // drop of at least shakeThreshold (0.30) counts as a shake.
            if (0 == shakeCounter % windowSize) { // cache the value every windowSize frames
                heldShake = shake;
            } else if ((windowSize - 1) == shakeCounter % windowSize) {
                if ((0 != tempHeld) || (0 != shake)) {
                    if (-(shake - tempHeld) >= shakeThreshold) {
                        heldShake = 0;
                        return true;
                    }
                }
            }

            return false;

        }

        public boolean detectBrowMove(ByteBuffer buffer, int offset) {

            double distancex;
            double distancey;

            // if the difference is over a certain ratio, return true

            distancex = distance(buffer, offset, 72, 73);
            distancey = distance(buffer, offset, 76, 75);

            // Fires when a distance shrank by more than scaleRatioThreshold times the sum of the
            // old and new values: previous 20 and current 17 give -3 < -(37*0.065) = -2.405, so it
            // returns true. When it fires the references are not updated, so later calls keep
            // comparing with the last distances that did not fire.
            if (distancex - prevRefX < -(prevRefX + distancex) * scaleRatioThreshold
                    || distancey - prevRefY < -(prevRefY + distancey) * scaleRatioThreshold) {
                return true;
            }

            prevRefX = distancex;
            prevRefY = distancey;

            return false;
        }


        public boolean detectOpen(float open) {
            ++openCounter;
            if (openCounter > 10000)
                openCounter = 0;
            float tempHeld = heldOpen;

            if (0 == openCounter % windowSize) { // cache the value every windowSize frames
                heldOpen = open;
            } else if ((windowSize - 1) == openCounter % windowSize) {
                if ((0 != tempHeld) || (0 != open)) {
                    // Same schedule as shake but fires on a rise: held 0.2 and current 0.6 give
                    // 0.4 >= openThreshold 0.3.
                    if (open - tempHeld >= openThreshold) {
                        heldOpen = 0;
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean detectBlink(ByteBuffer buffer, int offset) {
            float leftEye;
            float rightEye;

            double lRatio;
            double rRatio;

            leftEye = distance(buffer, offset, 52, 55);
            rightEye = distance(buffer, offset, 58, 61);

            // lRatio and rRatio are set to 50 times their original value

            if (leftEye > 0 && rightEye > 0) {
                double leftDistance = distance(buffer, offset, 72, 73);
                double rightDistance = distance(buffer, offset, 76, 75);
                lRatio = 50.0f * leftDistance / leftEye;
                rRatio = 50.0f * rightDistance / rightEye;

                // Both sides must reach mouthRatioThreshold (3). A 72–73 distance of 2 over a
                // 52–55 distance of 30 gives 50*2/30 ≈ 3.33, which passes on that side. If either
                // eye distance is zero, the division is skipped and the result is false.
                if (lRatio >= mouthRatioThreshold && rRatio >= mouthRatioThreshold) {
                    return true;
                }
            }

            return false;
        }
    }
}
