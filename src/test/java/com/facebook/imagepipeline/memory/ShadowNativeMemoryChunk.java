/*
 * Stands in for native chunk memory on the JVM host by keeping each allocation as a byte array in
 * a sorted map keyed by its start address. Reads, writes and copies resolve any address to the
 * chunk starting at or below it and index that array by the difference.
 */
package com.facebook.imagepipeline.memory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Fresco keeps fetched image bytes in native memory, through a library built for Android that the
 * JVM host can't load: here each chunk is a Java array at an address of its own, so that the
 * pipeline's pointer arithmetic (address + offset) finds it.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> chunks = new TreeMap<Long, byte[]>();
    private static long next = 0x10000;

    @Implementation
    protected static long nativeAllocate(int size) {
        synchronized (chunks) {
            long address = next;
            // Leaves a 0x1000 gap after each chunk so chunks never touch; e.g. size 100 at 0x10000
            // makes the next chunk start at 0x11064.
            next += size + 0x1000;
            chunks.put(address, new byte[size]);
            return address;
        }
    }

    @Implementation
    protected static void nativeFree(long address) {
        synchronized (chunks) {
            chunks.remove(address);
        }
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> source = chunk(from);
        Map.Entry<Long, byte[]> target = chunk(to);
        // Source and target may lie in different chunks, so each offset is taken against its own
        // chunk's start.
        System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(),
                (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }

    /**
     * floorEntry picks the chunk with the greatest start not above the address, so 0x10010
     * resolves to the chunk at 0x10000; below the first chunk it returns null.
     */
    private static Map.Entry<Long, byte[]> chunk(long address) {
        synchronized (chunks) {
            return chunks.floorEntry(address);
        }
    }
}
