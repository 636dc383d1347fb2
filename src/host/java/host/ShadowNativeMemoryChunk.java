// Host stand-in for Fresco's native memory (libimagepipeline.so, which only Android devices load):
// the chunk's native methods done on the JVM, so Fresco's default memory path works under Robolectric.
package host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    /** Blocks by base address; a pointer is a base address plus an offset into its block. */
    private static final TreeMap<Long, byte[]> blocks = new TreeMap<>();
    private static long next = 4096;

    @Implementation
    protected static void __staticInitializer__() {
        // Skips the static initializer's native library load.
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        next += size + 4096;
        blocks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        blocks.remove(address);
    }

    private static synchronized Map.Entry<Long, byte[]> block(long pointer) {
        return blocks.floorEntry(pointer);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        Map.Entry<Long, byte[]> b = block(from);
        System.arraycopy(b.getValue(), (int) (from - b.getKey()), to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        Map.Entry<Long, byte[]> b = block(to);
        System.arraycopy(from, offset, b.getValue(), (int) (to - b.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> t = block(to);
        Map.Entry<Long, byte[]> f = block(from);
        System.arraycopy(f.getValue(), (int) (from - f.getKey()), t.getValue(), (int) (to - t.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long from) {
        Map.Entry<Long, byte[]> b = block(from);
        return b.getValue()[(int) (from - b.getKey())];
    }
}
