/*
 * Exercises SDL_GPUBufferRegion, whose buffer handle field reads as null when unset or cleared and
 * whose size is unsigned. It also covers the Ptr view's indexing, slicing, reinterpreting, bounds
 * checks, and iteration over a segment that ends partway through an element.
 */
package club.zalmerix.sdl3.datatype;

import club.zalmerix.sdl3.handle.SDL_GPUBuffer;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SDL_GPUBufferRegionTest {
    @Test
    void holdsABufferHandleOrNull() {
        try (Arena arena = Arena.ofConfined()) {
            SDL_GPUBufferRegion region = SDL_GPUBufferRegion.allocate(arena);
            // Arena allocation zeroes the memory, and the getter turns that zero pointer into null
            // rather than a handle.
            assertNull(region.buffer());
            // size(-1) stores all 32 bits set, which reads back unsigned as 0xFFFFFFFF.
            region.buffer(new SDL_GPUBuffer(MemorySegment.ofAddress(0x1234))).offset(64).size(-1);
            assertEquals(0x1234, region.buffer().segment().address());
            assertEquals(64, region.offset());
            assertEquals(0xFFFFFFFFL, Integer.toUnsignedLong(region.size()));
            assertNull(region.buffer(null).buffer());
        }
    }

    @Test
    void ptrIndexesSlicesAndIterates() {
        try (Arena arena = Arena.ofConfined()) {
            SDL_GPUBufferRegion.Ptr ptr = SDL_GPUBufferRegion.allocate(arena, 3);
            for (int i = 0; i < 3; i++) {
                // Element i gets offset i and size 100 + i, so offsets run 0, 1, 2 and sizes 100,
                // 101, 102.
                ptr.write(i, SDL_GPUBufferRegion.allocate(arena).offset(i).size(100 + i));
            }
            assertEquals(3, ptr.size());
            assertEquals(101, ptr.at(1).size());
            assertEquals(2, ptr.offset(2).at(0).offset());
            assertEquals(1, ptr.slice(1, 3).at(0).offset());
            // As in the other struct tests, slice(1) on three elements holds one.
            assertEquals(1, ptr.slice(1).size());
            assertEquals(102, ptr.toArray()[2].size());
            assertEquals(2, new SDL_GPUBufferRegion.Ptr(ptr.segment().asSlice(0, 0)).reinterpret(3).at(2).offset());
            // Index 3 is one past the last of three elements, so write rejects it before copying
            // anything.
            assertThrows(IndexOutOfBoundsException.class, () -> ptr.write(3, ptr.at(0)));

            // 40 bytes cover two whole 16-byte regions, so the iterator yields sizes 100 and 101
            // and then throws NoSuchElementException.
            SDL_GPUBufferRegion.Ptr partial = new SDL_GPUBufferRegion.Ptr(ptr.segment().asSlice(0, 40));
            assertEquals(2, partial.size());
            Iterator<SDL_GPUBufferRegion> it = partial.iterator();
            assertEquals(100, it.next().size());
            assertEquals(101, it.next().size());
            assertFalse(it.hasNext());
            assertThrows(NoSuchElementException.class, it::next);
        }
    }
}
