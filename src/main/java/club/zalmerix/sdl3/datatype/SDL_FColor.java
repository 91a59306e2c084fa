/*
 * Maps a native struct of four floats, r, g, b and a, onto a MemorySegment, reading and writing
 * each float at its offset from LAYOUT. The field constants are all derived from LAYOUT at class
 * load, and the chained setters return this so calls can be strung together. Ptr views a segment
 * as consecutive BYTES-sized colors, and its at, slicing and iterator methods return views over
 * the same memory rather than copies.
 */
package club.zalmerix.sdl3.datatype;

import club.zalmerix.ffm.NativeLayout;
import club.zalmerix.ffm.annotation.Unsafe;
import club.zalmerix.ffm.annotation.UnsafeConstructor;
import club.zalmerix.ffm.annotation.ValueBasedCandidate;

import java.lang.foreign.Arena;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.StructLayout;
import java.lang.foreign.ValueLayout;
import java.lang.foreign.ValueLayout.OfFloat;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

import static java.lang.foreign.MemoryLayout.PathElement.groupElement;

@ValueBasedCandidate
@UnsafeConstructor
public record SDL_FColor(@NotNull MemorySegment segment) implements
    ISDL_FColor {
    /**
     * Any padding and the final size come from NativeLayout.structLayout, so BYTES and the OFFSET$
     * values should be read from here rather than assumed.
     */
    public static final StructLayout LAYOUT = NativeLayout.structLayout(
        ValueLayout.JAVA_FLOAT.withName("r"),
        ValueLayout.JAVA_FLOAT.withName("g"),
        ValueLayout.JAVA_FLOAT.withName("b"),
        ValueLayout.JAVA_FLOAT.withName("a")
    );

    public static final long BYTES = LAYOUT.byteSize();

    public static final PathElement PATH$r = groupElement("r");
    public static final PathElement PATH$g = groupElement("g");
    public static final PathElement PATH$b = groupElement("b");
    public static final PathElement PATH$a = groupElement("a");

    public static final OfFloat LAYOUT$r = (OfFloat) LAYOUT.select(PATH$r);
    public static final OfFloat LAYOUT$g = (OfFloat) LAYOUT.select(PATH$g);
    public static final OfFloat LAYOUT$b = (OfFloat) LAYOUT.select(PATH$b);
    public static final OfFloat LAYOUT$a = (OfFloat) LAYOUT.select(PATH$a);

    public static final long SIZE$r = LAYOUT$r.byteSize();
    public static final long SIZE$g = LAYOUT$g.byteSize();
    public static final long SIZE$b = LAYOUT$b.byteSize();
    public static final long SIZE$a = LAYOUT$a.byteSize();

    public static final long OFFSET$r = LAYOUT.byteOffset(PATH$r);
    public static final long OFFSET$g = LAYOUT.byteOffset(PATH$g);
    public static final long OFFSET$b = LAYOUT.byteOffset(PATH$b);
    public static final long OFFSET$a = LAYOUT.byteOffset(PATH$a);

    public static SDL_FColor allocate(Arena arena) {
        return new SDL_FColor(arena.allocate(LAYOUT));
    }

    /**
     * Reserves count consecutive structs in one block; count 0 gives an empty Ptr whose iterator
     * yields nothing, and a negative count makes the allocation throw IllegalArgumentException.
     */
    public static Ptr allocate(Arena arena, long count) {
        return new Ptr(arena.allocate(LAYOUT, count));
    }

    public static SDL_FColor clone(Arena arena, SDL_FColor src) {
        SDL_FColor ret = allocate(arena);
        ret.segment.copyFrom(src.segment);
        return ret;
    }

    public float r() {
        return segment.get(LAYOUT$r, OFFSET$r);
    }

    /**
     * No range is enforced: any float, including values outside 0 to 1, NaN or infinity, is stored
     * as given.
     */
    public SDL_FColor r(float value) {
        segment.set(LAYOUT$r, OFFSET$r, value);
        return this;
    }

    public float g() {
        return segment.get(LAYOUT$g, OFFSET$g);
    }

    public SDL_FColor g(float value) {
        segment.set(LAYOUT$g, OFFSET$g, value);
        return this;
    }

    public float b() {
        return segment.get(LAYOUT$b, OFFSET$b);
    }

    public SDL_FColor b(float value) {
        segment.set(LAYOUT$b, OFFSET$b, value);
        return this;
    }

    public float a() {
        return segment.get(LAYOUT$a, OFFSET$a);
    }

    public SDL_FColor a(float value) {
        segment.set(LAYOUT$a, OFFSET$a, value);
        return this;
    }

    @Override
    public @NotNull MemorySegment segment() {
        return segment;
    }

    @ValueBasedCandidate
    @UnsafeConstructor
    public record Ptr(@NotNull MemorySegment segment) implements
        ISDL_FColor,
        Iterable<SDL_FColor> {
        /**
         * Integer division drops a partial trailing element, so a segment of 2.5 * BYTES reports a
         * size of 2.
         */
        public long size() {
            return segment.byteSize() / SDL_FColor.BYTES;
        }

        public @NotNull SDL_FColor at(long index) {
            return new SDL_FColor(segment.asSlice(index * SDL_FColor.BYTES, SDL_FColor.BYTES));
        }

        /**
         * Copies the bytes of value into slot index; this throws IndexOutOfBoundsException if the
         * slot lies outside the segment or if value's segment is larger than BYTES.
         */
        public void write(long index, @NotNull SDL_FColor value) {
            segment.asSlice(index * SDL_FColor.BYTES, SDL_FColor.BYTES).copyFrom(value.segment);
        }

        /**
         * newSize counts elements, not bytes; the segment's bounds become newSize * BYTES without
         * any check that the memory exists, so the caller must know that many colors are really
         * there.
         */
        @Unsafe
        public @NotNull Ptr reinterpret(long newSize) {
            return new Ptr(segment.reinterpret(newSize * SDL_FColor.BYTES));
        }

        /**
         * Moves the start forward by whole elements: offset(3) on a Ptr of size 5 gives a Ptr of
         * size 2, and offset(5) gives an empty one.
         */
        public @NotNull Ptr offset(long offset) {
            return new Ptr(segment.asSlice(offset * SDL_FColor.BYTES));
        }

        public @NotNull Ptr slice(long start, long end) {
            return new Ptr(segment.asSlice(start * SDL_FColor.BYTES, (end - start) * SDL_FColor.BYTES));
        }

        /**
         * Same as slice(0, end): it keeps the first end elements.
         */
        public Ptr slice(long end) {
            return new Ptr(segment.asSlice(0, end * SDL_FColor.BYTES));
        }

        /**
         * The length is cast to int, and each entry is a view into this memory, so later writes
         * through the Ptr show up in the array's elements.
         */
        public SDL_FColor[] toArray() {
            final SDL_FColor[] ret = new SDL_FColor[(int) this.size()];
            for (long i = 0; i < this.size(); ++i) {
                ret[(int) i] = this.at(i);
            }
            return ret;
        }

        @Override
        public @NotNull Iterator<SDL_FColor> iterator() {
            return new Iter(segment());
        }

        @Override
        public @NotNull MemorySegment segment() {
            return segment;
        }

        private static final class Iter implements Iterator<SDL_FColor> {
            private @NotNull MemorySegment segment;

            Iter(final @NotNull MemorySegment segment) {
                this.segment = segment;
            }

            @Override
            public boolean hasNext() {
                // A remainder shorter than one element counts as exhausted, which matches how
                // size() rounds down.
                return this.segment.byteSize() >= SDL_FColor.BYTES;
            }

            @Override
            public SDL_FColor next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }

                SDL_FColor ret = new SDL_FColor(
                    segment.asSlice(0, SDL_FColor.BYTES)
                );
                this.segment = segment.asSlice(SDL_FColor.BYTES);
                return ret;
            }
        }
    }
}
