/*
 * Exercises SDL_FColor, whose four float channels fill 16 bytes and read back through a second
 * view over the same segment. It also covers the Ptr view's indexing, slicing, reinterpreting,
 * bounds checks, and iteration over a segment that ends partway through an element.
 */
package club.zalmerix.sdl3.datatype;

import java.lang.foreign.Arena;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SDL_FColorTest {
    @Test
    void chainedSettersShowThroughAnotherView() {
        try (Arena arena = Arena.ofConfined()) {
            SDL_FColor color = SDL_FColor.allocate(arena).r(0.1f).g(0.2f).b(0.3f).a(1f);
            // A second view over the same segment reads what the chained setters wrote, so the
            // values live in native memory rather than in the object.
            SDL_FColor view = new SDL_FColor(color.segment());
            assertEquals(16, SDL_FColor.BYTES);
            assertEquals(0.1f, view.r());
            assertEquals(0.2f, view.g());
            assertEquals(0.3f, view.b());
            assertEquals(1f, view.a());
        }
    }

    @Test
    void ptrIndexesSlicesAndIterates() {
        try (Arena arena = Arena.ofConfined()) {
            SDL_FColor.Ptr ptr = SDL_FColor.allocate(arena, 3);
            SDL_FColor first = ptr.at(0);
            for (int i = 0; i < 3; i++) {
                // Element i gets red i, so reds run 0, 1, 2.
                ptr.write(i, SDL_FColor.allocate(arena).r(i));
            }
            assertEquals(0f, first.r());
            assertEquals(3, ptr.size());
            assertEquals(2f, ptr.offset(2).at(0).r());
            assertEquals(1f, ptr.slice(1, 3).at(0).r());
            // With three elements, slice(2) is expected to hold two, which matches a count from
            // the start rather than a start index.
            assertEquals(2, ptr.slice(2).size());
            // Setting red through at(1) writes to the shared memory, so toArray's element 1 reads
            // 5 afterwards.
            ptr.at(1).r(5f);
            assertEquals(5f, ptr.toArray()[1].r());
            assertEquals(2f, new SDL_FColor.Ptr(ptr.segment().asSlice(0, 0)).reinterpret(3).at(2).r());
            assertThrows(IndexOutOfBoundsException.class, () -> ptr.at(-1));

            // 40 bytes hold two whole 16-byte colours, so the iterator stops after reds 0 and the
            // 5 set above.
            SDL_FColor.Ptr partial = new SDL_FColor.Ptr(ptr.segment().asSlice(0, 40));
            assertEquals(2, partial.size());
            Iterator<SDL_FColor> it = partial.iterator();
            assertEquals(0f, it.next().r());
            assertEquals(5f, it.next().r());
            assertFalse(it.hasNext());
            assertThrows(NoSuchElementException.class, it::next);
        }
    }
}
