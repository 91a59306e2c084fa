package club.zalmerix.sdl3.handle;

import club.zalmerix.ffm.annotation.UnsafeConstructor;
import club.zalmerix.ffm.annotation.ValueBasedCandidate;

import java.lang.foreign.MemorySegment;

import org.jetbrains.annotations.NotNull;

/**
 * Opaque handle to a GPU buffer; segment holds the buffer's native address.
 */
@ValueBasedCandidate
@UnsafeConstructor
public record SDL_GPUBuffer(@NotNull MemorySegment segment) {
}
