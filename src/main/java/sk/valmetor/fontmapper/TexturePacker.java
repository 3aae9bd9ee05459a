package sk.valmetor.fontmapper;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Allocates space on a texture.
 */
interface TexturePacker {
    /**
     * @param dim The dimension of the rectangle to allocate.
     * @return The calculated location for the rectangle.
     * @throws a TextureAllocationException if the requested dimensions exceed the capacity of this allocator.
     */
    public Rectangle allocateSpace(Dimension dim) throws TextureAllocationException;
}
