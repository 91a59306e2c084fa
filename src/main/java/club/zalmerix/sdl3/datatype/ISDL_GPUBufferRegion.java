package club.zalmerix.sdl3.datatype;

import java.lang.foreign.MemorySegment;

import org.jetbrains.annotations.NotNull;

/**
 * Anything backed by native SDL_GPUBufferRegion memory: one struct or an array of them.
 */
public interface ISDL_GPUBufferRegion {
    /**
     * The native memory, starting at the first struct.
     */
    @NotNull MemorySegment segment();
}
