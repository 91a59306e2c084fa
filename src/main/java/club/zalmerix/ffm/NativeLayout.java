/*
 * Computes C-style struct layouts by walking the elements once, tracking the running offset and
 * the widest alignment, then handing the padded list to MemoryLayout.structLayout.
 */
package club.zalmerix.ffm;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.StructLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds struct layouts the way a C compiler lays out a struct.
 */
public final class NativeLayout {
    private NativeLayout() {
    }

    /**
     * Places each element at the next multiple of its own alignment, with padding before it where
     * that leaves a gap, and pads the end so the size is a multiple of the largest alignment. The
     * elements keep their names.
     */
    public static StructLayout structLayout(MemoryLayout... elements) {
        final List<MemoryLayout> members = new ArrayList<>();
        long offset = 0;
        long maxAlignment = 1;
        for (MemoryLayout element : elements) {
            final long alignment = element.byteAlignment();
            // This is the number of bytes needed to reach the next multiple of alignment, and the
            // outer modulo makes an already aligned offset give 0. For example, offset 1 with
            // alignment 4 gives 3, and offset 8 gives 0. byteAlignment is at least 1, so this
            // never divides by zero.
            final long gap = (alignment - offset % alignment) % alignment;
            if (gap != 0) {
                members.add(MemoryLayout.paddingLayout(gap));
            }
            members.add(element);
            offset += gap + element.byteSize();
            maxAlignment = Math.max(maxAlignment, alignment);
        }
        // With no elements, offset is 0 and maxAlignment is 1, so tail is 0 and an empty struct
        // comes back. For a long then a byte, offset 9 with alignment 8 gives 7 tail bytes.
        final long tail = (maxAlignment - offset % maxAlignment) % maxAlignment;
        if (tail != 0) {
            members.add(MemoryLayout.paddingLayout(tail));
        }
        // The padding puts every member at a multiple of its alignment, which
        // MemoryLayout.structLayout requires or it throws.
        return MemoryLayout.structLayout(members.toArray(MemoryLayout[]::new));
    }
}
