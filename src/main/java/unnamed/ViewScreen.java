/*
 * A scrollable container that keeps a ListNavigator in step with painting and draws its scrollbar
 * from the navigator's start and span fractions.
 */
package unnamed;

public class ViewScreen extends Container {

  private ListNavigator handler;

  public ViewScreen() {
    setStyle( new Style(2));

    setScrollable(true);
  }

  public void paintWithHandler(final Graphics2 g) {
    // update state
    handler.resetBounds();

    // redraw
    super.paintWithHandler(g);

    handler.updateRange();
  }

  protected void paintScrollbar(final Graphics2 g) {
    AppContext.getInstance().getPainter()
        .drawScrollbar(g, this, handler.startFraction, handler.spanFraction);
  }

  public void setHandler(final ListNavigator handler) {
    this.handler = handler;
  }
  
  public void setScrolledContentHeight(int contentHeight) {
    super.setScrolledContentHeight(contentHeight);
  }
}
