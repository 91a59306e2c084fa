/*
 * Gives Java access to a native struct holding a 32-bit type, a 32-bit reserved slot and a 64-bit
 * timestamp. Each field is read and written through the backing MemorySegment at an offset taken
 * from LAYOUT. All static constants are derived from LAYOUT once, at class load, and each accessor
 * passes its matching LAYOUT$ and OFFSET$ pair to the segment. Ptr treats a segment as a packed
 * run of BYTES-sized elements and hands out per-element views, so writes through any view land in
 * the shared memory, which stays valid until its arena closes.
 */
package club.zalmerix.sdl3.datatype;

import club.zalmerix.ffm.NativeLayout;
import club.zalmerix.ffm.annotation.NativeType;
import club.zalmerix.ffm.annotation.Unsafe;
import club.zalmerix.ffm.annotation.UnsafeConstructor;
import club.zalmerix.ffm.annotation.Unsigned;
import club.zalmerix.ffm.annotation.ValueBasedCandidate;

import java.lang.foreign.Arena;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.StructLayout;
import java.lang.foreign.ValueLayout;
import java.lang.foreign.ValueLayout.OfInt;
import java.lang.foreign.ValueLayout.OfLong;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;

@ValueBasedCandidate
@UnsafeConstructor
public record SDL_CommonEvent(@NotNull MemorySegment segment) implements
    ISDL_CommonEvent {
    /**
     * The reserved field has no path or accessor, but it still fills the slot between type and
     * timestamp, so OFFSET$timestamp comes after it, and clone and write copy it with the rest.
     */
    public static final StructLayout LAYOUT = NativeLayout.structLayout(
        ValueLayout.JAVA_INT.withName("type"),
        ValueLayout.JAVA_INT.withName("reserved"),
        ValueLayout.JAVA_LONG.withName("timestamp")
    );

    public static final long BYTES = LAYOUT.byteSize();

    public static final PathElement PATH$type = groupElement("type");
    public static final PathElement PATH$timestamp = groupElement("timestamp");

    public static final OfInt LAYOUT$type = (OfInt) LAYOUT.select(PATH$type);
    public static final OfLong LAYOUT$timestamp = (OfLong) LAYOUT.select(PATH$timestamp);

    public static final long SIZE$type = LAYOUT$type.byteSize();
    public static final long SIZE$timestamp = LAYOUT$timestamp.byteSize();

    public static final long OFFSET$type = LAYOUT.byteOffset(PATH$type);
    public static final long OFFSET$timestamp = LAYOUT.byteOffset(PATH$timestamp);

    public static SDL_CommonEvent allocate(Arena arena) {
        return new SDL_CommonEvent(arena.allocate(LAYOUT));
    }

    public static Ptr allocate(Arena arena, long count) {
        return new Ptr(arena.allocate(LAYOUT, count));
    }

    /**
     * copyFrom copies every byte of src, so it throws IndexOutOfBoundsException if src wraps a
     * segment larger than BYTES; afterwards the copy no longer shares memory with src.
     */
    public static SDL_CommonEvent clone(Arena arena, SDL_CommonEvent src) {
        SDL_CommonEvent ret = allocate(arena);
        ret.segment.copyFrom(src.segment);
        return ret;
    }

    /**
     * A Java int is signed, so a Uint32 of 0xFFFFFFFF reads back as -1; Integer.toUnsignedLong
     * recovers 4294967295.
     */
    @Unsigned
    public @NativeType("Uint32") int type() {
        return segment.get(LAYOUT$type, OFFSET$type);
    }

    public SDL_CommonEvent type(@Unsigned @NativeType("Uint32") int value) {
        segment.set(LAYOUT$type, OFFSET$type, value);
        return this;
    }

    @Unsigned
    public @NativeType("Uint64") long timestamp() {
        return segment.get(LAYOUT$timestamp, OFFSET$timestamp);
    }

    public SDL_CommonEvent timestamp(@Unsigned @NativeType("Uint64") long value) {
        segment.set(LAYOUT$timestamp, OFFSET$timestamp, value);
        return this;
    }

    @Override
    public @NotNull MemorySegment segment() {
        return segment;
    }

    @ValueBasedCandidate
    @UnsafeConstructor
    public record Ptr(@NotNull MemorySegment segment) implements
        ISDL_CommonEvent,
        Iterable<SDL_CommonEvent> {
        public long size() {
            return segment.byteSize() / SDL_CommonEvent.BYTES;
        }

        /**
         * Returns a view, not a copy: element i starts at byte i * BYTES, and its setters write
         * into this Ptr's memory; a negative or too-large index makes asSlice throw
         * IndexOutOfBoundsException.
         */
        public @NotNull SDL_CommonEvent at(long index) {
            return new SDL_CommonEvent(segment.asSlice(index * SDL_CommonEvent.BYTES, SDL_CommonEvent.BYTES));
        }

        public void write(long index, @NotNull SDL_CommonEvent value) {
            segment.asSlice(index * SDL_CommonEvent.BYTES, SDL_CommonEvent.BYTES).copyFrom(value.segment);
        }

        @Unsafe
        public @NotNull Ptr reinterpret(long newSize) {
            return new Ptr(segment.reinterpret(newSize * SDL_CommonEvent.BYTES));
        }

        public @NotNull Ptr offset(long offset) {
            return new Ptr(segment.asSlice(offset * SDL_CommonEvent.BYTES));
        }

        /**
         * end is exclusive: slice(2, 5) covers elements 2, 3 and 4, starting at byte 2 * BYTES
         * with length 3 * BYTES.
         */
        public @NotNull Ptr slice(long start, long end) {
            return new Ptr(segment.asSlice(start * SDL_CommonEvent.BYTES, (end - start) * SDL_CommonEvent.BYTES));
        }

        public Ptr slice(long end) {
            return new Ptr(segment.asSlice(0, end * SDL_CommonEvent.BYTES));
        }

        public SDL_CommonEvent[] toArray() {
            final SDL_CommonEvent[] ret = new SDL_CommonEvent[(int) this.size()];
            for (long i = 0; i < this.size(); ++i) {
                ret[(int) i] = this.at(i);
            }
            return ret;
        }

        @Override
        public @NotNull Iterator<SDL_CommonEvent> iterator() {
            return new Iter(segment());
        }

        @Override
        public @NotNull MemorySegment segment() {
            return segment;
        }

        /**
         * Holds the unvisited tail of the segment and cuts one element off its front on each next,
         * so every iterator() call starts again at element 0, and trailing bytes shorter than
         * BYTES are never returned.
         */
        private static final class Iter implements Iterator<SDL_CommonEvent> {
            private @NotNull MemorySegment segment;

            Iter(final @NotNull MemorySegment segment) {
                this.segment = segment;
            }

            @Override
            public boolean hasNext() {
                return this.segment.byteSize() >= SDL_CommonEvent.BYTES;
            }

            @Override
            public SDL_CommonEvent next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }

                SDL_CommonEvent ret = new SDL_CommonEvent(
                    segment.asSlice(0, SDL_CommonEvent.BYTES)
                );
                this.segment = segment.asSlice(SDL_CommonEvent.BYTES);
                return ret;
            }
        }
    }
}
