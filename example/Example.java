/*
 * Builds native structs in one confined arena and prints them back. It writes three colours
 * through a Ptr and reads them by iterating it, clones an event before changing it so the two
 * differ, and sets and then clears a buffer region's handle. Every struct and view here lives only
 * as long as the arena.
 */
import club.zalmerix.sdl3.datatype.SDL_CommonEvent;
import club.zalmerix.sdl3.datatype.SDL_FColor;
import club.zalmerix.sdl3.datatype.SDL_GPUBufferRegion;
import club.zalmerix.sdl3.handle.SDL_GPUBuffer;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * Shows each struct at work: an array of colours, an event and its clone, and a buffer region.
 */
public class Example {
    public static void main(String[] args) {
        try (Arena arena = Arena.ofConfined()) {
            SDL_FColor.Ptr colors = SDL_FColor.allocate(arena, 3);
            colors.at(0).r(1f).a(1f);
            colors.at(1).g(1f).a(1f);
            // Slot 2 is filled by writing a separately allocated colour into it, while slots 0 and
            // 1 are set in place through at().
            colors.write(2, SDL_FColor.allocate(arena).b(1f).a(0.5f));
            for (SDL_FColor c : colors) {
                System.out.printf("color r=%.1f g=%.1f b=%.1f a=%.1f%n", c.r(), c.g(), c.b(), c.a());
            }

            SDL_CommonEvent event = SDL_CommonEvent.allocate(arena).type(0x100).timestamp(123456789L);
            SDL_CommonEvent copy = SDL_CommonEvent.clone(arena, event);
            // This change comes after the clone, so the next two lines print different values.
            // 0xFFFFFFFF is stored as the int -1 and printed unsigned as 4294967295.
            event.type(0xFFFFFFFF).timestamp(987654321L);
            System.out.println("event type=" + Integer.toUnsignedString(event.type())
                + " timestamp=" + Long.toUnsignedString(event.timestamp()));
            System.out.println("clone type=" + Integer.toUnsignedString(copy.type())
                + " timestamp=" + Long.toUnsignedString(copy.timestamp()));

            // The handle wraps a bare address that the region only stores; nothing here reads
            // memory at it.
            SDL_GPUBufferRegion region = SDL_GPUBufferRegion.allocate(arena)
                .buffer(new SDL_GPUBuffer(MemorySegment.ofAddress(0xCAFE0000L)))
                .offset(256)
                .size(1024);
            System.out.printf("region buffer=0x%X offset=%d size=%d%n",
                region.buffer().segment().address(), region.offset(), region.size());
            // buffer(null) returns the region itself, so the chained buffer() reads the cleared
            // field back and prints null.
            System.out.println("region buffer after clearing=" + region.buffer(null).buffer());
        }
    }
}
