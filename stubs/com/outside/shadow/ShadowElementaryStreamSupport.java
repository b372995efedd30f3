package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Stands in for the elementary stream parser of libtaopai-jni
 * (com.taobao.tixel.media.ElementaryStreamSupport): an H.264 SPS is parsed in Java up to its
 * VUI colour fields; an H.265 SPS parses to "no colour information".
 * The parsed record is 6 bytes: signal type present, full range, colour description present,
 * matrix coefficients, transfer characteristics, colour primaries.
 */
@Implements(className = "com.taobao.tixel.media.ElementaryStreamSupport", isInAndroidSdk = false)
public class ShadowElementaryStreamSupport {
    private static final int EINVAL = -22;
    private static final int EBADMSG = -74;
    private static final int RECORD_SIZE = 6;

    @Implementation
    protected static int nSizeOf(int type) {
        return (1 == type || 2 == type) ? RECORD_SIZE : EINVAL;
    }

    @Implementation
    protected static int nParse(int type, Buffer output, Buffer data, int offset, int remaining) {
        ByteBuffer out = (ByteBuffer) output;
        if (2 == type) {
            return 0;
        }
        if (1 != type) {
            return EINVAL;
        }
        ByteBuffer in = ((ByteBuffer) data).duplicate();
        in.position(offset);
        byte[] bytes = new byte[remaining];
        in.get(bytes);
        byte[] rbsp = findSps(bytes);
        if (null == rbsp) {
            return EBADMSG;
        }
        try {
            parseSps(new BitReader(rbsp), out);
        } catch (IndexOutOfBoundsException e) {
            return EBADMSG;
        }
        return 0;
    }

    @Implementation
    protected static int nGetU8(Buffer data, int type, int property, int defValue) {
        ByteBuffer record = (ByteBuffer) data;
        if ((1 != type && 2 != type) || property < 1 || property > 4) {
            return EINVAL;
        }
        if (1 == property) {
            return 0 != record.get(0) ? record.get(1) & 0xff : defValue;
        }
        // 2: matrix, 3: transfer, 4: primaries
        return 0 != record.get(2) ? record.get(1 + property) & 0xff : defValue;
    }

    /** The payload of the first SPS NAL unit (Annex B or bare), emulation prevention removed. */
    private static byte[] findSps(byte[] bytes) {
        int start = 0;
        for (int i = 0; i + 3 < bytes.length; i++) {
            if (bytes[i] == 0 && bytes[i + 1] == 0 && bytes[i + 2] == 1) {
                if ((bytes[i + 3] & 0x1f) == 7) {
                    start = i + 4;
                    break;
                }
            }
        }
        if (0 == start) {
            if (bytes.length > 0 && (bytes[0] & 0x1f) == 7) {
                start = 1;
            } else {
                return null;
            }
        }
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        int zeros = 0;
        for (int i = start; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            if (zeros >= 2 && b <= 1) {
                break;
            }
            zeros = (b == 0) ? zeros + 1 : 0;
            rbsp.write(b);
        }
        return rbsp.toByteArray();
    }

    private static void parseSps(BitReader r, ByteBuffer out) {
        int profile = r.u(8);
        r.u(16); // constraint flags, level
        r.ue(); // seq_parameter_set_id
        if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44
                || profile == 83 || profile == 86 || profile == 118 || profile == 128
                || profile == 138 || profile == 139 || profile == 134 || profile == 135) {
            int chroma = r.ue();
            if (chroma == 3) {
                r.u(1);
            }
            r.ue(); // bit depth luma
            r.ue(); // bit depth chroma
            r.u(1);
            if (r.u(1) == 1) {
                for (int i = 0; i < ((chroma != 3) ? 8 : 12); i++) {
                    if (r.u(1) == 1) {
                        skipScalingList(r, i < 6 ? 16 : 64);
                    }
                }
            }
        }
        r.ue(); // log2_max_frame_num_minus4
        int pocType = r.ue();
        if (pocType == 0) {
            r.ue();
        } else if (pocType == 1) {
            r.u(1);
            r.se();
            r.se();
            int n = r.ue();
            for (int i = 0; i < n; i++) {
                r.se();
            }
        }
        r.ue(); // max_num_ref_frames
        r.u(1);
        r.ue(); // width in mbs
        r.ue(); // height in map units
        if (r.u(1) == 0) {
            r.u(1);
        }
        r.u(1);
        if (r.u(1) == 1) {
            r.ue();
            r.ue();
            r.ue();
            r.ue();
        }
        if (r.u(1) == 0) {
            return;
        }
        if (r.u(1) == 1) {
            if (r.u(8) == 255) {
                r.u(32);
            }
        }
        if (r.u(1) == 1) {
            r.u(1);
        }
        if (r.u(1) == 1) {
            r.u(3); // video_format
            out.put(0, (byte) 1);
            out.put(1, (byte) r.u(1));
            if (r.u(1) == 1) {
                out.put(2, (byte) 1);
                int primaries = r.u(8);
                int transfer = r.u(8);
                int matrix = r.u(8);
                out.put(3, (byte) matrix);
                out.put(4, (byte) transfer);
                out.put(5, (byte) primaries);
            }
        }
    }

    private static void skipScalingList(BitReader r, int size) {
        int last = 8;
        int next = 8;
        for (int j = 0; j < size; j++) {
            if (next != 0) {
                next = (last + r.se() + 256) % 256;
            }
            last = (next == 0) ? last : next;
        }
    }

    static final class BitReader {
        private final byte[] data;
        private int bit;

        BitReader(byte[] data) {
            this.data = data;
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                if ((bit >> 3) >= data.length) {
                    throw new IndexOutOfBoundsException();
                }
                v = (v << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
                bit++;
            }
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) {
                zeros++;
            }
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
