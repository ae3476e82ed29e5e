/*
 * Sizes and places the children of a GroupLayout group so their baselines line up. measureSize
 * computes cached metrics once: the largest baseline and descent, a shared alignment and the
 * direction. It then answers the start, end or full extent from them. measure places children
 * against those metrics, and the superclass handles children without a baseline. reset clears the
 * cache, so measureSize must run again after it before measure can use the baseline placement.
 */
package unnamed;

/**
 * Lines children up on a shared baseline along axis 2. checkAxis rejects axis 1.
 */
class BaselineGroup extends ParallelGroup
{
  /**
   * True when every child gave a baseline; measureSize then ignores the superclass extent.
   */
  private boolean allFixed;
  private int maxBaseline;
  private int maxDescent;
  /**
   * When true, computeMetrics leaves rightToLeft as it already is.
   */
  private boolean userSetDirection;
  /**
   * Picks the anchored side: true anchors the baseline maxBaseline from the start, false anchors
   * maxDescent at the end.
   */
  private boolean rightToLeft;
  /**
   * Guards computeMetrics so it runs once per reset.
   */
  private boolean measured;
  private final GroupLayout owner;

  BaselineGroup(GroupLayout owner, boolean rightToLeft)
  {
    super(owner, LEADING, rightToLeft);
    this.owner = owner;
    // -1 means the metrics are not computed yet, so measure defers to the superclass until a
    // baseline is known.
    maxDescent = -1;
    maxBaseline = -1;
    measured = false;
  }

  /**
   * Clears the cached metrics so the next measureSize recomputes them.
   */
  void reset()
  {
    super.reset();
    maxDescent = -1;
    maxBaseline = -1;
    measured = false;
  }

  void measure(int axis, int width, int height)
  {
    checkAxis(axis);

    if (maxBaseline == -1) {
      super.measure(axis, width, height);
    } else {
      placeChildren(width, height);
    }
  }

  int measureSize(int axis, int size)
  {
    checkAxis(axis);

    // The metrics stay cached until reset, so changes to the children are not seen before then.
    if  (!measured) 
      computeMetrics();

    // Size codes 0 and 2 ask for the start and end extents. Any other code asks for the full
    // extent.
    if (size == 0) {
      return measureStartSize();
    } else if (size == 2) {
      return measureEndSize();
    }

    // When every child has a baseline, the extent is exactly baseline plus descent, e.g. 12 + 4 =
    // 16. With no children this is 0.
    if (allFixed)
      return maxBaseline + maxDescent;
    else
      return Math.max(maxBaseline + maxDescent, super.measureSize(axis, size));
  }

  /**
   * Only children of type 0 or 3 with a non-negative baseline count. Any other child makes
   * allFixed false. Among children aligned on axis 2, one shared alignment is kept as is, and any
   * mismatch turns it into 1. Unless userSetDirection is set, only a shared alignment of 2 clears
   * rightToLeft.
   */
  private void computeMetrics()
  {
    int numFixed = 0;
	int alignment = 0;
    maxBaseline = 0;
    maxDescent = 0;

    // Visiting order does not change the result: the maxima do not depend on order, and any
    // mismatch gives 1 whichever child came first.
    for (int i = children.size() - 1; i >= 0; i--) {
      GroupElement child = getChild(i);
      switch(child.getType()) {
      case 0 :
      case BASELINE :
		int baseline = child.getBaseline();
		if (baseline >= 0) {
	  		if (child.hasAlignment(2)) {
	   	 		int a = child.getAlignment();
	    		if (alignment == 0) {
	      			alignment = a;
	    		} else if (a != alignment) {
	      			// alignments differ between children
	      			alignment = 1;
	    		}
	  		}
	  		maxBaseline = Math.max(maxBaseline, baseline);
	  		// Descent is the child's size below its baseline, e.g. size 20 with baseline 15 gives
	  		// 5.
	  		maxDescent = Math.max(maxDescent, child.getSize(2) - baseline);
	  		numFixed++;
		}
		break;
      default :
		break;
      }
    }

    if  (!userSetDirection) {
      if (alignment == 2)
		rightToLeft = false;
      else
		rightToLeft = true;
    }

    // For example, three children with only two baselines give false, so measureSize also consults
    // the superclass.
    allFixed = (numFixed == children.size());
    measured = true;
  }

  /**
   * Starts from the cached maxima and widens them for children whose end size differs from their
   * size. Children without a baseline only compete through other.
   */
  private int measureEndSize()
  {
    // Starting from the cached maxima keeps the result from ever falling below maxBaseline +
    // maxDescent.
    int baseline = maxBaseline;
    int descent = maxDescent;
    int other = 0;

    for (int i = children.size() - 1; i >= 0; i--) {
      GroupElement child = getChild(i);
      int size = child.getEnd(2);
      switch(child.getType()) {
      case 0 :
      case BASELINE :

		int b = child.getBaseline();
		if (b >= 0) {
	  		int s = child.getSize(2);
	  		if (s != size) {
	    		// need to adjust for size and alignment
	    		switch(child.getAlignment()) {
	    		case 2 :
					if (!rightToLeft)
		  				baseline = Math.max(baseline, size - s + b);
					break;

	    		case 1 :
					if (rightToLeft)
		  				descent = Math.max(descent, size - b);
					break;

	    		default :
					break;
	   	 		}
	  		}
		} else {
	  		other = Math.max(other, size);
		}
		break;

      default :
		other = Math.max(other, size);
		break;
      }
    }
    // check if largest of two
    return Math.max(other, baseline + descent);
  }

  /**
   * Seeds only one side from the cached maxima, depending on rightToLeft, then grows both sides
   * per child.
   */
  private int measureStartSize()
  {
    int baseline = 0;
    int descent = 0;
    int other = 0;

    // Only one cached side seeds the sum; the other side is built from the children alone.
    if (rightToLeft) {
      baseline = maxBaseline;
    } else {
      descent = maxDescent;
    }

    for (int i = children.size() - 1; i >= 0; i--) {
      GroupElement child = getChild(i);
      int size = child.getStart(2);
      switch(child.getType()) {
      case 0 :
      case BASELINE :

		int b = child.getBaseline();
		if (b >= 0) {
	  		// need to adjust for size and alignment
	  		int s = child.getSize(2);
	  		switch(child.getAlignment()) {
	  		case 2 :
				if (rightToLeft)
		  			descent = Math.max(descent, s - b);
				else
		  			baseline = Math.max(baseline, b - (s - size));
				break;

	  		case 1 :
				if (rightToLeft)
		  			descent = Math.max(descent, size - b);
				else
		  			baseline = Math.max(baseline, b);
				break;

	  		default :
	  			baseline = Math.max(baseline, b);
	  			descent = Math.max(descent, s - b);
				break;
	  		}
		} else {
	  		other = Math.max(other, size);
		}
		break;

      default :
		other = Math.max(other, size);
		break;
      }
    }
    // check if largest of two
    return Math.max(other, baseline + descent);
  }

  /**
   * With rightToLeft, the baseline sits maxBaseline from the start and descent takes the rest.
   * Otherwise descent is fixed and the baseline takes the rest, e.g. height 30 and maxDescent 5
   * give baseline 25. Width is added to every computed position.
   */
  private void placeChildren(int width, int height)
  {
    int baseline;
    int descent;

    if (rightToLeft) {
      baseline = maxBaseline;
      descent = height - maxBaseline;
    } else {
      descent = maxDescent;
      baseline = height - maxDescent;
    }

    for (int i = children.size() - 1; i >= 0; i--) {
      GroupElement child = getChild(i);
      switch(child.getType()) {
      case 0 :
      case BASELINE :
		int b = child.getBaseline();
		if (b >= 0) {
	  		int size = child.getEnd(2);
	  		int s = child.getSize(2);
	  		int nb;
	  		int ns = s;
	  		switch(child.getAlignment()) {
	  		case 1 :
				// The child's position is set so its baseline lands on the shared one, e.g. width
				// 0, baseline 25 and child baseline 15 give 10.
				nb = width + baseline - b;
				// Caps the stretched size so it never extends past the shared descent.
				ns = Math.min(descent, size - b) + b;
				break;

	  		case 2 :
				// The child's bottom stays at width + baseline + (s - b), and the size is capped
				// so its top never goes before width, e.g. baseline 25, end 30, size 20 and child
				// baseline 15 give size 30 at position 0.
				ns = Math.min(baseline, size - s + b) + (s - b);
				nb = width + baseline + (s - b) - ns;
				break;

	  		default :
				nb = width + baseline - b;
				break;
	  		}
	  		// Position and size along axis 2 are set together.
	  		child.setLocation(2, nb, ns);
		} else {
	  		// Children without a baseline are placed by placeChild with the same width and height
	  		// arguments.
	  		placeChild(child, 2, width, height);
		}
		break;

      default :
		placeChild(child, 2, width, height);
		break;
      }
    }
  }

  int getBaseline()
  {
    // With several children, computeLength runs first so maxBaseline is current. A single child
    // reports its own baseline, and none reports -1.
    if (children.size() > 1) {
      computeLength(2);
      return maxBaseline;
    } else if (children.size() == 1) {
      return getChild(0).getBaseline();
    } else {
      return -1;
    }
  }

  int getAlignment()
  {
    // Several children report 1 under rightToLeft and 2 otherwise.
    if (children.size() == 1) {
      return getChild(0).getAlignment();
    } else if (rightToLeft) {
      return 1;
    } else { 
      return 2;
    }
  }

  private void checkAxis(int axis)
  {
    if (axis == 1) {
      throw new IllegalStateException("Baseline must be used along vertical axis");
    }
  }
}
