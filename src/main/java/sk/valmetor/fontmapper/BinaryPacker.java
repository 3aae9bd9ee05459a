package sk.valmetor.fontmapper;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Implements a binary space partitioning texture packing algorithm.
 * 
 * The texture space is recursively partitioned into smaller and smaller chunks.
 */
class BinaryPacker implements TexturePacker
{
	/**
	 * The root node of the allocated space binary tree.
	 */
	private Node root_;

	/**
	 * Extra space in pixels left around each image for texture filtering.
	 */
	private int spacing_;

	/**
	 * A node in the binary partitioning tree.
	 * Each node represents one unit of texture space.
	 */
	private class Node
	{
		/**
		 * The node's bounds in the texture.
		 */
		public Rectangle bounds;

		/**
		 * Construct a node with specified bounds.
		 */
		public Node(Rectangle b)
		{
			// Children are built from the full parent bounds before one side is cut, so this check
			// always sees a non-empty rectangle.
			assert(b.height > 0 && b.width > 0 && b.x >= 0 && b.y >= 0) :
				"Invalid rectangle passed for BinaryPacker node construction.";

			// Copied so that shrinking a child's bounds never changes the parent's rectangle or
			// the caller's.
			bounds = new Rectangle(b);
		}

		/**
		 * Attempt to insert a texture of specified size into this node.
		 * 
		 * @return Node into which the texture was inserted or null if the
		 *         texture was too large to fit.
		 */
		public Node insert(Dimension size)
		{
			assert(size.width > 0 && size.height > 0) :
				"Trying to pack a zero or negative sized texture.";

			// If not leaf node then try to insert to children.
			if(child_a_ != null && child_b_ != null)
			{
				// First fit, depth first: child A and its subtree are tried before child B.
				Node newNode = child_a_.insert(size);
				if(newNode != null) return newNode;
				return child_b_.insert(size);
			}

			// If leaf node then can't insert if we already have a texture.
			if(full_) return null;

			Dimension bounds_size = bounds.getSize();

			// If not big enough to fit the texture, this fails miserably.
			if(bounds_size.width < size.width ||
			   bounds_size.height < size.height) return null;

			// Same size - perfect fit.
			if(bounds_size.equals(size))
			{
				// The node now contains our texture.
				full_ = true;
				return this;
			}

			// Free space in each dimension.
			Dimension free_space = new Dimension(
					bounds_size.width - size.width,
					bounds_size.height - size.height
					);

			// Fill child nodes with split free space.
			child_a_ = new Node(bounds);
			// Child B never ends up empty: when both free sizes are zero, the perfect-fit branch
			// above has already returned.
			child_b_ = new Node(bounds);

			// Prefer splitting the bigger side.
			if(free_space.width > free_space.height)
			{
				// Had X bonus space? Split it between nodes.
				// Less space in A, bigger B, not larger in Y.
				child_a_.bounds.width = size.width;
				// Example: a 100x50 node with a 30x20 request has 70x30 free, so A becomes 30x50
				// and B becomes 70x50 at x+30. A is then split on Y into 30x20 and 30x30.
				child_b_.bounds.width -= size.width;
				child_b_.bounds.x += size.width;
			}
			else
			{
				// Had Y bonus space? Split it between nodes.
				// Less space in A, bigger B, not larger in X.
				child_a_.bounds.height = size.height;
				// This branch also handles ties and zero free width, which leaves A exactly as
				// wide as the request.
				child_b_.bounds.height -= size.height;
				child_b_.bounds.y += size.height;
			}


			// Try to insert into child A, which was sized to fit
			// the texture in the split dimension.
			return child_a_.insert(size);
		}


		/* Private data */

		/**
		 * The node has a texture in this node for the rest of its life.
		 */
		private boolean full_;	

		/**
		 * Left child node.
		 */
		private Node child_a_;

		/**
		 * Right child node.
		 */
		private Node child_b_;

	}

	/**
	 * Construct a binary packer constructing textures of specified size
	 * and using spacing of specified size in pixels.
	 */
	public BinaryPacker(Dimension size, int spacing)
	{
		assert(size.width > 0 && size.height > 0) :
			"Invalid texture space size specified for construction of BinaryPacker.";

		// The root spans the whole page from the origin, so every returned rectangle lies inside
		// the page.
		root_ = new Node(new Rectangle(new Point(0,0), new Dimension(size)));
		spacing_ = spacing;
	}

	/**
	 * Try to allocate space for a texture of specified size.
	 *
	 * @return Rectangle containing allocated space.
	 */
	@Override
	public Rectangle allocateSpace(Dimension size) 
		throws TextureAllocationException
	{
		assert(size.width > 0 && size.height > 0) :
			"Invalid texture space size to allocate with BinaryPacker.";

		// add extra space for texture filtering
		size.width += spacing_;
		// The caller's Dimension is itself enlarged. With spacing 1, a 10x12 request reserves
		// 11x13, and the returned rectangle includes that gap.
		size.height += spacing_;

		Node node = root_.insert(size);
		// Null means no free leaf in the whole tree could hold the request.
		if(node == null) throw new TextureAllocationException();

		// A copy, so the caller cannot move the node's bounds inside the tree.
		return new Rectangle(node.bounds);
	}

}
