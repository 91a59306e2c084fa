/*
 * Wraps a native struct made of a pointer to a GPU buffer handle followed by two 32-bit unsigned
 * values, offset and size. Each field is read and written through a MemorySegment at an offset
 * from LAYOUT. The pointer field is exposed as a nullable SDL_GPUBuffer, with the zero address
 * standing for null in both directions. Ptr handles packed arrays of these structs. Note that
 * Ptr.size() and Ptr.offset(long) count elements, which is unrelated to the struct's own size and
 * offset fields.
 */
package club.zalmerix.sdl3.datatype;

import club.zalmerix.ffm.NativeLayout;
import club.zalmerix.ffm.annotation.NativeType;
import club.zalmerix.ffm.annotation.Unsafe;
import club.zalmerix.ffm.annotation.UnsafeConstructor;
import club.zalmerix.ffm.annotation.Unsigned;
import club.zalmerix.ffm.annotation.ValueBasedCandidate;
import club.zalmerix.sdl3.handle.SDL_GPUBuffer;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.StructLayout;
import java.lang.foreign.ValueLayout;
import java.lang.foreign.ValueLayout.OfInt;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;

@ValueBasedCandidate
@UnsafeConstructor
public record SDL_GPUBufferRegion(@NotNull MemorySegment segment) implements
    ISDL_GPUBufferRegion {
    /**
     * The address comes first, so its width, which follows the platform pointer size, shifts the
     * offsets of both int fields; OFFSET$offset and OFFSET$size must therefore be taken from the
     * layout, not hard-coded.
     */
    public static final StructLayout LAYOUT = NativeLayout.structLayout(
        ValueLayout.ADDRESS.withName("buffer"),
        ValueLayout.JAVA_INT.withName("offset"),
        ValueLayout.JAVA_INT.withName("size")
    );

    public static final long BYTES = LAYOUT.byteSize();

    public static final PathElement PATH$buffer = groupElement("buffer");
    public static final PathElement PATH$offset = groupElement("offset");
    public static final PathElement PATH$size = groupElement("size");

    public static final AddressLayout LAYOUT$buffer = (AddressLayout) LAYOUT.select(PATH$buffer);
    public static final OfInt LAYOUT$offset = (OfInt) LAYOUT.select(PATH$offset);
    public static final OfInt LAYOUT$size = (OfInt) LAYOUT.select(PATH$size);

    public static final long SIZE$buffer = LAYOUT$buffer.byteSize();
    public static final long SIZE$offset = LAYOUT$offset.byteSize();
    public static final long SIZE$size = LAYOUT$size.byteSize();

    public static final long OFFSET$buffer = LAYOUT.byteOffset(PATH$buffer);
    public static final long OFFSET$offset = LAYOUT.byteOffset(PATH$offset);
    public static final long OFFSET$size = LAYOUT.byteOffset(PATH$size);

    public static SDL_GPUBufferRegion allocate(Arena arena) {
        return new SDL_GPUBufferRegion(arena.allocate(LAYOUT));
    }

    public static Ptr allocate(Arena arena, long count) {
        return new Ptr(arena.allocate(LAYOUT, count));
    }

    public static SDL_GPUBufferRegion clone(Arena arena, SDL_GPUBufferRegion src) {
        SDL_GPUBufferRegion ret = allocate(arena);
        ret.segment.copyFrom(src.segment);
        return ret;
    }

    /**
     * Reading an ADDRESS with no target layout gives a zero-length segment that carries only the
     * address; a zero address compares equal to MemorySegment.NULL and is returned as null instead
     * of being wrapped.
     */
    public @Nullable SDL_GPUBuffer buffer() {
        final MemorySegment s = segment.get(LAYOUT$buffer, OFFSET$buffer);
        if (s.equals(MemorySegment.NULL)) {
            return null;
        }
        return new SDL_GPUBuffer(s);
    }

    /**
     * Writing null stores the zero address, so buffer(null) followed by buffer() returns null
     * again.
     */
    public SDL_GPUBufferRegion buffer(@Nullable SDL_GPUBuffer value) {
        segment.set(LAYOUT$buffer, OFFSET$buffer, value != null ? value.segment() : MemorySegment.NULL);
        return this;
    }

    /**
     * A byte offset of 3000000000 does not fit a signed int and reads back as -1294967296;
     * Integer.toUnsignedLong restores the real value.
     */
    @Unsigned
    public @NativeType("Uint32") int offset() {
        return segment.get(LAYOUT$offset, OFFSET$offset);
    }

    public SDL_GPUBufferRegion offset(@Unsigned @NativeType("Uint32") int value) {
        segment.set(LAYOUT$offset, OFFSET$offset, value);
        return this;
    }

    /**
     * This is the struct's size field, not a byte or element count of the wrapper itself.
     */
    @Unsigned
    public @NativeType("Uint32") int size() {
        return segment.get(LAYOUT$size, OFFSET$size);
    }

    public SDL_GPUBufferRegion size(@Unsigned @NativeType("Uint32") int value) {
        segment.set(LAYOUT$size, OFFSET$size, value);
        return this;
    }

    @Override
    public @NotNull MemorySegment segment() {
        return segment;
    }

    @ValueBasedCandidate
    @UnsafeConstructor
    public record Ptr(@NotNull MemorySegment segment) implements
        ISDL_GPUBufferRegion,
        Iterable<SDL_GPUBufferRegion> {
        /**
         * Counts whole structs in the segment, rounding down, and differs from the struct's size()
         * field read by each element.
         */
        public long size() {
            return segment.byteSize() / SDL_GPUBufferRegion.BYTES;
        }

        /**
         * Slot index begins at byte index * BYTES; the returned record shares that memory, so
         * setting its buffer, offset or size changes the array in place.
         */
        public @NotNull SDL_GPUBufferRegion at(long index) {
            return new SDL_GPUBufferRegion(segment.asSlice(index * SDL_GPUBufferRegion.BYTES, SDL_GPUBufferRegion.BYTES));
        }

        public void write(long index, @NotNull SDL_GPUBufferRegion value) {
            segment.asSlice(index * SDL_GPUBufferRegion.BYTES, SDL_GPUBufferRegion.BYTES).copyFrom(value.segment);
        }

        @Unsafe
        public @NotNull Ptr reinterpret(long newSize) {
            return new Ptr(segment.reinterpret(newSize * SDL_GPUBufferRegion.BYTES));
        }

        /**
         * Drops the first offset elements; it neither reads nor changes any element's offset
         * field.
         */
        public @NotNull Ptr offset(long offset) {
            return new Ptr(segment.asSlice(offset * SDL_GPUBufferRegion.BYTES));
        }

        /**
         * Elements from start up to but not including end; slice(1, 1) is empty, and end less than
         * start gives a negative length that asSlice rejects with IndexOutOfBoundsException.
         */
        public @NotNull Ptr slice(long start, long end) {
            return new Ptr(segment.asSlice(start * SDL_GPUBufferRegion.BYTES, (end - start) * SDL_GPUBufferRegion.BYTES));
        }

        public Ptr slice(long end) {
            return new Ptr(segment.asSlice(0, end * SDL_GPUBufferRegion.BYTES));
        }

        /**
         * size() is evaluated on each loop pass, but it reads only the fixed segment length, so it
         * stays constant during the copy.
         */
        public SDL_GPUBufferRegion[] toArray() {
            final SDL_GPUBufferRegion[] ret = new SDL_GPUBufferRegion[(int) this.size()];
            for (long i = 0; i < this.size(); ++i) {
                ret[(int) i] = this.at(i);
            }
            return ret;
        }

        @Override
        public @NotNull Iterator<SDL_GPUBufferRegion> iterator() {
            return new Iter(segment());
        }

        @Override
        public @NotNull MemorySegment segment() {
            return segment;
        }

        private static final class Iter implements Iterator<SDL_GPUBufferRegion> {
            private @NotNull MemorySegment segment;

            Iter(final @NotNull MemorySegment segment) {
                this.segment = segment;
            }

            @Override
            public boolean hasNext() {
                return this.segment.byteSize() >= SDL_GPUBufferRegion.BYTES;
            }

            @Override
            public SDL_GPUBufferRegion next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }

                // The element is cut from the front before the remaining segment is advanced by
                // BYTES; swapping these two steps would skip the first element.
                SDL_GPUBufferRegion ret = new SDL_GPUBufferRegion(
                    segment.asSlice(0, SDL_GPUBufferRegion.BYTES)
                );
                this.segment = segment.asSlice(SDL_GPUBufferRegion.BYTES);
                return ret;
            }
        }
    }
}
