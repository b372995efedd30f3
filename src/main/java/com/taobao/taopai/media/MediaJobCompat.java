/*
 * Joins files into one output. SequenceBuilder turns the paths into segments, the joiner is
 * configured from the first segment's file, every segment is appended in order, then the joiner
 * finishes; try-with-resources closes it even when a step throws.
 */
package com.taobao.taopai.media;

import com.taobao.taopai.media.task.SequenceBuilder;

@Deprecated
public class MediaJobCompat {
    public static void joinSegments(String segments[], String output) throws Throwable {
        final MediaSegment seq[] = new SequenceBuilder()
            .addPaths(segments)
            .getSegments();

        try (NativeMediaJoiner joiner = new NativeMediaJoiner(output)) {
            joiner.configure(seq[0].path);
            for (MediaSegment s : seq) {
                joiner.appendSegment(s.path, s.inPoint, s.outPoint, s.startTime);
            }
            joiner.finish();
        }
    }
}
