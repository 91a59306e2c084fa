/*
 * Exercises SDL_CommonEvent through an arena. It covers unsigned type storage, the byte positions
 * of its two fields, and that a clone is independent. It also covers the Ptr view's indexing,
 * slicing, reinterpreting and iteration, including a segment that ends partway through an element.
 */
package club.zalmerix.sdl3.datatype;

import java.lang.foreign.Arena;
import java.lang.foreign.ValueLayout;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SDL_CommonEventTest {
    @Test
    void writesReadsAndClones() {
        try (Arena arena = Arena.ofConfined()) {
            SDL_CommonEvent event = SDL_CommonEvent.allocate(arena).type(0x80000001).timestamp(42L);
            assertEquals(16, SDL_CommonEvent.BYTES);
            // 0x80000001 has its top bit set, so the int getter returns -2147483647 and only the
            // unsigned conversion gives back 2147483649.
            assertEquals(0x80000001L, Integer.toUnsignedLong(event.type()));
            assertEquals(-2147483647, event.type());
            assertEquals(0x80000001, event.segment().get(ValueLayout.JAVA_INT, 0));
            // With type at byte 0 and timestamp at byte 8, there are 4 padding bytes between them
            // inside the 16.
            assertEquals(42L, event.segment().get(ValueLayout.JAVA_LONG, 8));

            SDL_CommonEvent copy = SDL_CommonEvent.clone(arena, event);
            // Changing the original after cloning must leave the copy's bytes alone, while a new
            // view over the same segment sees the change.
            event.type(7).timestamp(9L);
            assertEquals(0x80000001, copy.type());
            assertEquals(42L, copy.timestamp());
            assertEquals(9L, new SDL_CommonEvent(event.segment()).timestamp());
        }
    }

    @Test
    void ptrIndexesSlicesAndIterates() {
        try (Arena arena = Arena.ofConfined()) {
            SDL_CommonEvent.Ptr ptr = SDL_CommonEvent.allocate(arena, 3);
            for (int i = 0; i < 3; i++) {
                // Element i gets type i + 1 and timestamp i * 10, so types run 1, 2, 3 and
                // timestamps 0, 10, 20.
                ptr.write(i, SDL_CommonEvent.allocate(arena).type(i + 1).timestamp(i * 10L));
            }
            assertEquals(3, ptr.size());
            assertEquals(2, ptr.at(1).type());
            // offset(2) starts a view at element 2, whose type is 3; slice(1, 3) covers elements 1
            // and 2.
            assertEquals(3, ptr.offset(2).at(0).type());
            assertEquals(2, ptr.slice(1, 3).size());
            assertEquals(2, ptr.slice(1, 3).at(0).type());
            // slice(1) is expected to hold one element, not the two a start index of 1 would
            // leave, so the one-argument form acts as a count from the start.
            assertEquals(1, ptr.slice(1).size());
            assertEquals(20L, ptr.toArray()[2].timestamp());
            // A zero-length view sees nothing until reinterpret(3) widens it to three elements,
            // exposing element 2's type 3.
            assertEquals(3, new SDL_CommonEvent.Ptr(ptr.segment().asSlice(0, 0)).reinterpret(3).at(2).type());
            assertThrows(IndexOutOfBoundsException.class, () -> ptr.at(3));

            // 40 bytes: two whole events and a trailing partial one that is never reached.
            SDL_CommonEvent.Ptr partial = new SDL_CommonEvent.Ptr(ptr.segment().asSlice(0, 40));
            assertEquals(2, partial.size());
            long sum = 0;
            for (SDL_CommonEvent e : partial) {
                sum += e.type();
            }
            // The sum is types 1 + 2 from the two whole elements.
            assertEquals(3, sum);
            Iterator<SDL_CommonEvent> it = partial.iterator();
            it.next();
            it.next();
            assertFalse(it.hasNext());
            assertThrows(NoSuchElementException.class, it::next);
        }
    }
}
