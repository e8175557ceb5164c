// Stand-in for LWJGL 2's BufferUtils.
package org.lwjgl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;

public final class BufferUtils {
    private BufferUtils() {}

    public static DoubleBuffer createDoubleBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 8).order(ByteOrder.nativeOrder()).asDoubleBuffer();
    }
}
