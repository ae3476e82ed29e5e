/*
 * Animates a switch between a source and a destination component by sliding or crossfading.
 * prepareBuffers must be called first: it paints one or both views into offscreen bitmaps and
 * starts an EasingAnimation. After that, each advance call copies the animation value into
 * progress, and paint draws the frame from the buffers at that progress. Slides move by a pixel
 * offset along one axis; when either side is a Dialog, the view beneath it is buffered and only
 * the dialog moves. The crossfade uses progress as an alpha, and reverse builds the transition for
 * the way back with the same mode and smoothing.
 */
package unnamed;

/**
 * Mode 0 is set only by createEmpty, 1 by the slide factories, 2 by createCrossfade and 3 by
 * createBufferedSlide; paint, prepareBuffers and reverse branch on these values.
 */
public final class ViewTransition extends TransitionBase {
	/**
	 * Created in prepareBuffers; it stays null for mode 0, so advance returns false at once there.
	 */
	private EasingAnimation animation;

	/**
	 * 0 means horizontal, with progress used as the x offset; any other value means vertical.
	 */
	private int orientation;

	/**
	 * Animation length handed to EasingAnimation, kept so reverse can build a matching transition.
	 */
	private int duration;

	/**
	 * Latest animation value: a pixel offset for slides, an alpha level for the crossfade.
	 */
	private int progress;

	private int mode;

	/**
	 * Holds the source view, or the view lying under a dialog; it is reused across runs and
	 * recreated only when the view size changes.
	 */
	private Bitmap currentBuffer;

	/**
	 * Second image: the destination view for buffered slides, the dialog's title and content when
	 * one side is a dialog, or the fade target when alpha is supported. paintBufferedSlide falls
	 * back to paintSlide while it is null.
	 */
	private Bitmap nextBuffer;

	private static boolean defaultSmooth = false;
	
	/**
	 * true selects a linear animation and false an eased one; reverse copies it to the new
	 * transition.
	 */
	private boolean smooth = defaultSmooth;

	/**
	 * Pixel copy of the fade target, used when the graphics lacks alpha support; its alpha channel
	 * is rewritten every frame.
	 */
	private Snapshot snapshot;

	/**
	 * Direction flag; for horizontal slides the factories have already flipped it once in RTL
	 * layouts.
	 */
	private boolean reverse;

	/**
	 * Whether a dialog's soft-button bar is painted with the dialog and, for vertical slides into
	 * a dialog, whether its height is left out of the starting offset.
	 */
	private boolean showOverlay;

	/**
	 * Set when advance first sees the animation finished; the following advance returns false, so
	 * one extra frame is drawn at the final value.
	 */
	private boolean finished;

	private ViewTransition(int mode) {
		this.mode = mode;
	}

	public static ViewTransition createEmpty() {
		return new ViewTransition(0);
	}

	public static ViewTransition createSlide(int orientation, boolean reverse, int duration) {
		return createSlideWithOverlay(orientation, reverse, duration, false);
	}

	public static ViewTransition createSlideWithOverlay(int orientation, boolean reverse, int duration, boolean showOverlay) {
		ViewTransition t = new ViewTransition(1);
		t.orientation = orientation;
		t.reverse = reverse;
		// In RTL layouts a horizontal slide's direction is inverted; vertical slides are
		// unaffected.
		if(orientation == 0) {
			if(AppContext.getInstance().isRTL()) {
				t.reverse = !t.reverse;
			}			
		}
		t.duration = duration;
		t.progress = 0;
		t.showOverlay = showOverlay;
		return t;
	}

	/**
	 * Same setup as createSlideWithOverlay but in mode 3, which paints the destination into
	 * nextBuffer once instead of painting it live on every frame.
	 */
	public static ViewTransition createBufferedSlide(int orientation, boolean reverse, int duration, boolean showOverlay) {
		ViewTransition t = new ViewTransition(3);
		t.orientation = orientation;
		t.reverse = reverse;
		if(orientation == 0) {
			if(AppContext.getInstance().isRTL()) {
				t.reverse = !t.reverse;
			}			
		}
		t.duration = duration;
		t.progress = 0;
		t.showOverlay = showOverlay;
		return t;
	}

	/**
	 * Orientation, reverse and overlay keep their defaults, since only the duration affects a
	 * fade.
	 */
	public static ViewTransition createCrossfade(int duration) {
		ViewTransition t = new ViewTransition(2);
		t.duration = duration;
		return t;
	}

	/**
	 * Resets finished and progress, sizes currentBuffer to the view and builds the animation for
	 * the mode. If the view has no size yet it returns early, leaving animation as it was,
	 * possibly null.
	 */
	public void prepareBuffers() {
		finished = false;
		if(mode == 0) {
			return;
		}
		Component current = getSource();
		Component next = getDestination();
		progress = 0;

		// the buffer holds the view under a dialog (see below), not the dialog's own region
		Component view = current instanceof Dialog ? next : current;
		int w = view.getWidth();
		int h = view.getHeight();
		if(w <= 0 || h <= 0) {
			// nothing to prepare before the component has a size
			return;
		}
		// A buffer kept from an earlier run keeps its old pixels until painted over; it is
		// replaced only when the width or height differs.
		if(currentBuffer == null) {
			currentBuffer = Bitmap.create(w, h);
		} else {
			if(currentBuffer.getWidth() != w || currentBuffer.getHeight() != h) {
				// the size changed, so the buffers are recreated
				currentBuffer = Bitmap.create(w, h);
				snapshot = null;
				animation = null;
			}
		}
		// The fade runs from 0 to 256, and paintFade clamps to 255, so the final stretch draws the
		// target fully opaque.
		if(mode == 2) {
			if(smooth) {
				animation = EasingAnimation.createLinear(0, 256, duration);
			} else {
				animation = EasingAnimation.createEased(0, 256, duration);
			}
			animation.start();

			// The form is painted first, when the source is attached, and the destination over it;
			// this image becomes the fade target, and currentBuffer is then made to hold the
			// source.
			Graphics2 g = currentBuffer.getGraphics();
			g.translate(-current.getAbsoluteX(), -current.getAbsoluteY());
			if(getSource().getParent() != null) {
				getSource().getComponentForm().paintAll(g);
			}
			g.setClip(0, 0, currentBuffer.getWidth() +	current.getAbsoluteX(), currentBuffer.getHeight() + current.getAbsoluteY());
			paintView(g, getDestination(), 0, 0);
			if (g.isAlphaSupported()) {
				// with alpha support the painted buffer is kept as the second image
				nextBuffer = currentBuffer;
				currentBuffer = Bitmap.create(w, h);
				g = currentBuffer.getGraphics();
				g.translate(-current.getAbsoluteX(), -current.getAbsoluteY());
			} else {
				// Without alpha support the destination pixels are copied out here, and the same
				// buffer is then painted over with the source below.
				snapshot = new Snapshot(currentBuffer.getRGB(), currentBuffer.getWidth(), currentBuffer.getHeight());
			}
			paintView(g, getSource(), 0, 0);
			g.translate(current.getAbsoluteX(), current.getAbsoluteY());
		} else if(mode == 1 || mode == 3) {
			// from and to bound the slide offset. Without dialogs it runs from 0 to the full width
			// or height; a dialog on either side limits the travel to the dialog's own extent plus
			// one margin, chosen by reverse.
			int from = 0;
			int to = 0;
			if(orientation == 0) {
				to = w;
				// Example: width 240, dialog content 200 wide, margin 8: to becomes 40, from 32,
				// then to is restored to 240, so the offset animates from 32 to 240.
				if(next instanceof Dialog) {
					int outerTo = to;
					to = to - ((Dialog)next).getContentPane().getWidth();
					if(reverse) {
						from = to - ((Dialog)next).getContentPane().getStyle().getMargin(next.isRTL(), 1);
					} else {
						from = to - ((Dialog)next).getContentPane().getStyle().getMargin(next.isRTL(), 3);
					}
					to = outerTo;
				} else if(current instanceof Dialog) {
					to = ((Dialog)current).getContentPane().getWidth();
					if(reverse) {
						to = to + ((Dialog)current).getContentPane().getStyle().getMargin(current.isRTL(), 1);
					} else {
						to = to + ((Dialog)current).getContentPane().getStyle().getMargin(current.isRTL(), 3);
					}
				}
			} else {
				to = h;
				// Vertically, the title area height counts as well as the content height; without
				// showOverlay, the soft-button bar's height is also subtracted from the start.
				if(next instanceof Dialog) {
					int outerTo = to;
					to = to - (((Dialog)next).getContentPane()).getHeight() - (((Dialog)next).getTitleArea()).getHeight();
					if(reverse) {
						from = to - ((Dialog)next).getContentPane().getStyle().getMargin(false, 2);
					} else {
						from = to - ((Dialog)next).getContentPane().getStyle().getMargin(false, 0) - ((Dialog)next).getTitleStyle().getMargin(false, 0);
						if(!showOverlay) {
							if(((Dialog)next).getSoftButtonCount() > 0) {
								Container c = ((Dialog)next).getSoftButton(0).getParent();
								if(c != null) {
									from = from - c.getHeight();									
								}
							}
						}
					}
					to = outerTo;
				} else if(current instanceof Dialog) {
					// Leaving a dialog vertically, the travel spans title, content and margins,
					// and on the non-reverse path also the soft-button bar.
					to = ((Dialog)current).getContentPane().getHeight() + (((Dialog)current).getTitleArea()).getHeight();
					if(reverse) {
						to = to + ((Dialog)current).getContentPane().getStyle().getMargin(false, 2);
					} else {
						to = to + ((Dialog)current).getContentPane().getStyle().getMargin(false, 0) + ((Dialog)current).getTitleStyle().getMargin(false, 0);
						if(((Dialog)current).getSoftButtonCount() > 0) {
							Container c = ((Dialog)current).getSoftButton(0).getParent();
							if(c != null) {
								to = to + c.getHeight();									
							}
						}						
					}
				}
			}
			if(smooth) {
				animation = EasingAnimation.createLinear(from, to, duration);
			} else {
				animation = EasingAnimation.createEased(from, to, duration);
			}
			Graphics2 g = currentBuffer.getGraphics();
			// When one side is a dialog, currentBuffer holds the other side's view and the
			// dialog is painted live or from nextBuffer.
			if(getSource() instanceof Dialog) {
				paintView(g, getDestination(), 0, 0);
				// The dialog image is buffered only when the other side is not a dialog too;
				// otherwise nextBuffer stays null and paintBufferedSlide paints live.
				if(mode == 3 && !(next instanceof Dialog)) {
					Dialog c = (Dialog)current;
					// nextBuffer holds only the title area and content pane, stacked, which is why
					// paintBufferedSlide shifts by their positions.
					nextBuffer = Bitmap.create(c.getContentPane().getWidth(), c.getContentPane().getHeight() + c.getTitleArea().getHeight());
					paintOverlay(nextBuffer.getGraphics(), c);
				}
			} else if(getDestination() instanceof Dialog) {
				paintView(g, getSource(), 0, 0);
				if(mode == 3 && !(current instanceof Dialog)) {
					Dialog c = (Dialog)next;
					nextBuffer = Bitmap.create(c.getContentPane().getWidth(), c.getContentPane().getHeight() + c.getTitleArea().getHeight());
					paintOverlay(nextBuffer.getGraphics(), c);
				}
			} else {
				// Neither side is a dialog, so both are painted at their own origin by undoing
				// their absolute position.
				paintView(g, current, -current.getAbsoluteX(), -current.getAbsoluteY());
				if(mode == 3) {
					nextBuffer = Bitmap.create(next.getWidth(), next.getHeight());
					paintView(nextBuffer.getGraphics(), next, -next.getAbsoluteX(), -next.getAbsoluteY());
				}
			}
			animation.start();
		}
	}

	/**
	 * Returns false when there is no animation, as in mode 0 or after prepareBuffers returned
	 * early on a zero size.
	 */
	public boolean advance() {
		if(animation != null) {
			progress = animation.getValue();
			if(finished) {
				return false;
			}
			if(animation.isFinished() && !finished) {
				finished = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Mode 0 draws nothing. Any Throwable is printed and swallowed, so a failing frame does not
	 * propagate out of paint.
	 */
	public void paint(Graphics2 g) {
		try {
			switch(mode) {
			case 2:
				paintFade(g);
				break;
			case 3:
				// progress becomes the x offset for horizontal slides and the y offset otherwise.
				if(orientation == 0) {
					paintBufferedSlide(g, progress, 0);					
				} else {
					paintBufferedSlide(g, 0, progress);
				}
				break;
			case 1:
				if(orientation == 0) {
					paintSlide(g, progress, 0);
				} else {
					paintSlide(g, 0, progress);
				}
				break;
			}
		} catch (Throwable t) {
			System.out.println("An exception occurred during transition paint this might be valid in case of a resize in the middle of a transition");
			t.printStackTrace();
		}
	}

	/**
	 * Draws nothing until prepareBuffers has produced a fade target; both images are placed at the
	 * destination's absolute position.
	 */
	private void paintFade(Graphics2 g) {
		if(snapshot != null || nextBuffer != null) {
			Component current = getSource();
			int w = current.getWidth();
			int h = current.getHeight();
			int alpha = progress;
			if(alpha > 255) {
				alpha = 255;
			} else if(alpha < 0) {
				alpha = 0;
			}
			// first step: draw the source snapshot each and every time
			if(nextBuffer != null) {
				Component next = getDestination();
				int x = next.getAbsoluteX();
				int y = next.getAbsoluteY();
				g.drawImage(currentBuffer, x, y);
				// then overlay the target snapshot with transparency

				g.setAlpha(alpha);
				g.drawImage(nextBuffer, x, y);
				g.setAlpha(255);
			} else {
				// Example: progress 128 gives an overlay of 0x80000000, so each target pixel is
				// drawn at about half opacity over the source. The whole alpha byte is replaced,
				// so the in-place rewrites do not accumulate across frames.
				int overlayColor = alpha << 24;
				int size = w * h;
				int[] snapshotBuffer = snapshot.getPixels();
				for (int j = 0; j < size; j++) {
					// replace the alpha channel
					snapshotBuffer[j] = (((snapshotBuffer[j]) & 0xffffff) | overlayColor);
				}
				// then draw the result to the screen
				Component next = getDestination();
				int x = next.getAbsoluteX();
				int y = next.getAbsoluteY();
				g.drawImage(currentBuffer, x, y);
				g.drawSnapshot(snapshot, x, y);
			}
		}
	}

	public void reset() {
		super.reset();
		currentBuffer = null;
		snapshot = null;
		nextBuffer = null;
	}

	/**
	 * A forward slide negates the offset, so the source moves toward negative coordinates and the
	 * destination follows one full width or height behind, with w or h zeroed on the unused axis.
	 * Example: width 240, progress 60, forward: source at -60, destination at 180; reversed:
	 * source at 60, destination at -180.
	 */
	private void paintSlide(Graphics2 g, int offsetX, int offsetY) {
		Component current = getSource();
		if(current == null) {
			return;
		}
		Component next = getDestination();		
		int w = current.getWidth();
		int h = current.getHeight();
		if(orientation == 0) {
			h = 0;
		} else {
			w = 0;
		}
		if (reverse) {
			w = -w;
			h = -h;
		} else {
			offsetX = -offsetX;
			offsetY = -offsetY;
		}
		g.setClip(current.getAbsoluteX() + current.getScrollX(),
				current.getAbsoluteY() + current.getScrollY(), current.getWidth(), current.getHeight());

		// With a dialog on either side, the buffered view behind stays still and only the dialog
		// is painted at a moving offset.
		if(current instanceof Dialog) {
			g.drawImage(currentBuffer, 0, 0);
			paintView(g, current, -offsetX, -offsetY);			
		} else if(next instanceof Dialog) {
			g.drawImage(currentBuffer, 0, 0);
			paintView(g, next, -offsetX - w, -offsetY - h);
		} else {
			// A source with no parent is drawn from its buffered image instead of being painted
			// live.
			if(current.getParent() != null) {
				current.paintBackgrounds(g);
				paintView(g, current, offsetX, offsetY);
			} else {
				g.drawImage(currentBuffer,
						offsetX, offsetY);
			}
			paintView(g, next, offsetX + w, offsetY + h);
		}
	}

	/**
	 * Same geometry as paintSlide, but both sides come from buffers, and the step between them
	 * uses currentBuffer's size rather than the component's.
	 */
	private void paintBufferedSlide(Graphics2 g, int offsetX, int offsetY) {
		if(nextBuffer != null) {
			Component current = getSource();
			if(current == null) {
				return;
			}
			Component next = getDestination();		
			int w = currentBuffer.getWidth();
			int h = currentBuffer.getHeight();
			if(orientation == 0) {
				h = 0;
			} else {
				w = 0;
			}
			if (reverse) {
				w = -w;
				h = -h;
			} else {
				offsetX = -offsetX;
				offsetY = -offsetY;
			}
			g.setClip(current.getAbsoluteX() + current.getScrollX(),
					current.getAbsoluteY() + current.getScrollY(), current.getWidth(), current.getHeight());


			if(current instanceof Dialog) {
				g.drawImage(currentBuffer, 0, 0);
				// nextBuffer starts at the title area origin (paintOverlay), so its position is
				// subtracted to line it up.
				offsetX = offsetX - ((Dialog)current).getTitleArea().getX();
				offsetY = offsetY - ((Dialog)current).getTitleArea().getY();
				g.drawImage(nextBuffer, -offsetX, -offsetY);			
			} else if(next instanceof Dialog) {
				g.drawImage(currentBuffer, 0, 0);
				offsetY = offsetY - ((Dialog)next).getTitleArea().getY();
				offsetX = offsetX - ((Dialog)next).getTitleArea().getX();
				g.drawImage(nextBuffer, -offsetX - w , -offsetY - h);
			} else {
				g.drawImage(currentBuffer,
						offsetX, offsetY);
				g.drawImage(nextBuffer, offsetX + w, offsetY + h);				
			}			
		} else {
			paintSlide(g, offsetX, offsetY);
		}
	}
	
	/**
	 * Paints the title area at 0,0 and the content pane directly beneath it, with the dialog's
	 * background renderer detached and then restored, so the image holds only the dialog's own
	 * parts.
	 */
	private void paintOverlay(Graphics2 g, Dialog c) {
		Renderer ren = c.getStyle().getBgRenderer();
		c.getStyle().setBgRenderer(null);
		g.translate(-c.getTitleArea().getX(), -c.getTitleArea().getY());
		c.getTitleArea().paintComponent(g, false);
		g.translate(c.getTitleArea().getX(), c.getTitleArea().getY());
		g.setClip(0, 0, c.getWidth(), c.getHeight());
		g.translate(-c.getContentPane().getX(), -c.getContentPane().getY() + c.getTitleArea().getHeight());
		c.getContentPane().paintComponent(g, false);
		if(showOverlay) {
			if(c.getSoftButtonCount() > 0) {
				Component m = c.getSoftButton(0).getParent();
				if(m != null) {
					g.setClip(0, 0, c.getWidth(), c.getHeight());
					m.paintComponent(g, false);
				}
			}
		}
		c.getStyle().setBgRenderer(ren);
	}

	/**
	 * Paints c shifted by x,y. For a dialog, the background renderer is detached so only the
	 * title, the content and, with showOverlay, the soft-button bar are drawn. Fades, and a
	 * dialog-to-dialog switch painting the destination, paint the whole dialog directly instead.
	 */
	private void paintView(Graphics2 g, Component c, int x, int y) {
		int origX = g.getClipX();
		int origY = g.getClipY();
		int origW = g.getClipWidth();
		int origH = g.getClipHeight();

		if(c instanceof Dialog) {
			// avoid messing with the overlay if we are painting this particular snapshot
			if(mode == 2 || ((getSource() instanceof Dialog) && (getDestination() instanceof Dialog) && c == getDestination())) {
				c.paintComponent(g, false);
				return;
			}
			Dialog cnt = (Dialog)c;
			Renderer ren = c.getStyle().getBgRenderer();
			c.getStyle().setBgRenderer(null);
			g.translate(x, y);
			g.setClip(0 , 0, c.getWidth(), c.getHeight());
			cnt.getTitleArea().paintComponent(g, false);
			g.setClip(0, 0, c.getWidth(), c.getHeight());
			cnt.getContentPane().paintComponent(g, false);
			g.translate(-x, -y);
			if(showOverlay) {
				if(cnt.getSoftButtonCount() > 0) {
					Component m = cnt.getSoftButton(0).getParent();
					if(m != null) {
						g.setClip(0, 0, c.getWidth(), c.getHeight());
						m.paintComponent(g, false);
					}
				}
			}
			g.setClip(origX, origY, origW, origH);
			c.getStyle().setBgRenderer(ren);
		} else {
			g.translate(x, y);
			c.paintComponent(g, false);
			g.translate(-x, -y);
			g.setClip(origX, origY, origW, origH);			
		}
	}

	/**
	 * Builds the transition for the opposite navigation. The stored reverse flag already includes
	 * the RTL flip, so that flip is undone before the factory applies it again, and
	 * secondTransition inverts the direction on top of that.
	 */
	public TransitionBase reverse(boolean secondTransition) {
		ViewTransition v = null;
		switch(mode) {
		case 2:
			v = ViewTransition.createCrossfade(duration);
			break;
		case 3:
			boolean reversed = this.reverse;
			if(orientation == 0) {				
				if(AppContext.getInstance().isRTL()) {
					reversed = !reversed;
				}
			}
			if(secondTransition) {
				v = ViewTransition.createBufferedSlide(orientation, !reversed, duration, showOverlay);
			} else {
				v = ViewTransition.createBufferedSlide(orientation, reversed, duration, showOverlay);
			}
			break;
		case 1:
			reversed = this.reverse;
			if(orientation == 0) {
				if(AppContext.getInstance().isRTL()) {
					reversed = !reversed;
				}
			}
			if(secondTransition) {
				v = ViewTransition.createSlideWithOverlay(orientation, !reversed, duration, showOverlay);
			} else {
				v = ViewTransition.createSlideWithOverlay(orientation, reversed, duration, showOverlay);
			}
			break;
		case 0:
			v = ViewTransition.createEmpty();
			break;
		}
		// Smoothing is the one setting the factories do not take, so it is copied here.
		v.smooth = smooth;
		return v;
	}
}
