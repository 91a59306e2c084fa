/*
 * Checks NativeLayout's padding against hand-worked cases and against the field offsets of
 * SDL_GPUBufferRegion's layout.
 */
package club.zalmerix.ffm;

import club.zalmerix.sdl3.datatype.SDL_GPUBufferRegion;

import java.lang.foreign.StructLayout;
import java.lang.foreign.ValueLayout;

import org.junit.jupiter.api.Test;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;
import static org.junit.jupiter.api.Assertions.assertEquals;

class NativeLayoutTest {
    @Test
    void padsMembersAndTailLikeACompiler() {
        StructLayout inner = NativeLayout.structLayout(
            ValueLayout.JAVA_BYTE.withName("b"), ValueLayout.JAVA_INT.withName("i"));
        // A byte then an int: 3 padding bytes put i at 4, and 4 + 4 = 8 needs no tail.
        assertEquals(4, inner.byteOffset(groupElement("i")));
        assertEquals(8, inner.byteSize());

        StructLayout tail = NativeLayout.structLayout(
            ValueLayout.JAVA_LONG.withName("l"), ValueLayout.JAVA_BYTE.withName("b"));
        // b lands at 8 and ends at 9, so 7 tail bytes round the size up to 16, the long's
        // alignment.
        assertEquals(8, tail.byteOffset(groupElement("b")));
        assertEquals(16, tail.byteSize());

        // The region offsets below rest on 8-byte addresses: the pointer at 0, two 4-byte ints at
        // 8 and 12, and 16 bytes with no tail.
        assertEquals(8, ValueLayout.ADDRESS.byteSize());
        assertEquals(0, SDL_GPUBufferRegion.OFFSET$buffer);
        assertEquals(8, SDL_GPUBufferRegion.OFFSET$offset);
        assertEquals(12, SDL_GPUBufferRegion.OFFSET$size);
        assertEquals(16, SDL_GPUBufferRegion.BYTES);
    }
}
