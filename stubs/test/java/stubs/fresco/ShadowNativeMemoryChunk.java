package stubs.fresco;

// Stand-in for the native part of Fresco's image pipeline (libimagepipeline.so, which can't load
// on the JVM): the natives of NativeMemoryChunk, the off-heap memory that holds encoded images,
// done with the JVM's own off-heap memory (sun.misc.Unsafe). Registered for every run in
// src/test/resources/robolectric.properties.

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sun.misc.Unsafe;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Unsafe MEMORY;

    static {
        try {
            Field f = Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            MEMORY = (Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** replaces the static block that loads libimagepipeline.so */
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected static long nativeAllocate(int size) {
        return MEMORY.allocateMemory(size);
    }

    @Implementation
    protected static void nativeFree(long address) {
        MEMORY.freeMemory(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        MEMORY.copyMemory(null, address, array, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        MEMORY.copyMemory(array, Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long dest, long src, int count) {
        MEMORY.copyMemory(src, dest, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return MEMORY.getByte(address);
    }
}
