/*
 * Encodes typed parameters into the pipeline's generic sendCommand call, using the action numbers
 * that AbstractMediaNode.dispatchCommand decodes.
 */
package com.taobao.taopai.mediafw;

public class MediaPipelineSupport
{
    // command types: 1 = command pair, 2 = int command, 3 = float command
    public static int sendIntCommand(MediaPipeline pipe, int addr, int command, int value)
    {
        return pipe.sendCommand(addr, 1, command, value);
    }

    public static void setFloatParam(MediaPipeline pipeline, int addr, float value)
    {
        // The float travels as its raw IEEE bits in the int slot and is decoded again with
        // Float.intBitsToFloat.
        pipeline.sendCommand(addr, 3, Float.floatToIntBits(value), 0);
    }

    public static void setIntParam(MediaPipeline pipeline, int addr, int value)
    {
        pipeline.sendCommand(addr, 2, value, 0);
    }
}
