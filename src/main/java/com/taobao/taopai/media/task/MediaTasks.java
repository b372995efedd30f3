/*
 * Joins media segments into one output file through NativeMediaJoiner and returns the output path.
 * beginSequence returns a SequenceBuilder whose result callable runs that join on the segments the
 * builder holds when the callable is invoked.
 */
package com.taobao.taopai.media.task;

import com.taobao.taopai.media.MediaSegment;
import com.taobao.taopai.media.NativeMediaJoiner;
import com.taobao.taopai.tracking.Trackers;

import java.io.File;
import java.io.IOException;

public class MediaTasks
{
    @Deprecated
    public static SequenceBuilder beginSequence(final String outPath)
    {
        SequenceBuilder builder = new SequenceBuilder();

        // The lambda captures the builder itself, so segments added after this call are still
        // joined.
        return builder.setResultCallable(() -> MediaTasks.joinSequence(outPath, builder));
    }

    static final String joinSequence(final String outPath, SequenceBuilder builder)
        throws Exception
    {
        return MediaTasks.joinSegments(outPath, builder.getSegments());
    }

    static String joinSegments(String outputPath, MediaSegment[] segments)
        throws IOException
    {
        final File outputFile = new File(outputPath);
        // create the directory, as the parent directory may not exist
        final File outputDir = outputFile.getParentFile();
        outputDir.mkdirs();

        // A failed directory creation is only reported, and the join still goes ahead.
        if (!outputDir.isDirectory()) {
            Trackers.reportDetail("DIR_NOT_CREATED", null, outputDir.toString());
        }

        NativeMediaJoiner joiner = new NativeMediaJoiner(outputPath);

        try {
            // Precondition: segments must hold at least one entry, because the joiner is
            // configured from the first segment's file.
            joiner.configure(segments[0].path);

            for (MediaSegment segment : segments) {
                joiner.appendSegment(segment.path, segment.inPoint, segment.outPoint, segment.startTime);
            }

            joiner.finish();
        } finally {
            joiner.close();
        }

        return outputPath;
    }
}
