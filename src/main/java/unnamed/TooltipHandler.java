/*
 * Keeps one tooltip Cell, centres it above an ActionButton, draws it while visible, and tells its
 * TooltipHost which area to repaint. showFor sets the host's bounds twice: first around the
 * label's old position, then around its new one. hide clears the text and refreshes the host.
 */
package unnamed;

class TooltipHandler implements Renderer 
{
    private Cell tooltipLabel;

    private boolean visible;
    private final TooltipHost panel;

    public TooltipHandler(final TooltipHost panel)
    {
        this.panel = panel;
        this.tooltipLabel = new Cell();

        visible = true;
        tooltipLabel = new Cell();
        tooltipLabel.setStyleName("VKBtooltip");
    }

    public void showFor(final ActionButton b)
    {
        // Asking again for the text already shown returns early, so nothing moves or repaints.
        if( tooltipLabel.getText().equals(b.getText()) )
            return;

        visible = true;
        panel.setBounds(tooltipLabel.getX() - 2,
                tooltipLabel.getY() - 2,
                tooltipLabel.getWidth() + 4,
                tooltipLabel.getHeight() + 4);
        tooltipLabel.setText(b.getText());
        tooltipLabel.setPreferredWidth(tooltipLabel.getPreferredWidth());
        // Centred over the button: a button at x 100 with width 40 and a label 30 wide gives x =
        // 100 + 10/2 = 105.
        tooltipLabel.setX(b.getX() +
                          (b.getWidth() - tooltipLabel.getWidth()) / 2);
        // Placed above the button by 4/3 of the content height; a content height of 12 puts the
        // label's top 16 px above the button's top.
        tooltipLabel.setY(b.getY() - tooltipLabel.getContentHeight() * 4/3  );
        // A 2 px margin is added on every side of the label.
        panel.setBounds(tooltipLabel.getX() - 2,
                tooltipLabel.getY() - 2,
                tooltipLabel.getContentWidth() + 4,
                tooltipLabel.getContentHeight() + 4);
    }

    public void paint(Graphics2 g, Bounds ctx)
    {
        if( visible )
            tooltipLabel.draw(g);
    }

    private void hide()
    {
        visible = false;
        tooltipLabel.setText("");
        tooltipLabel.setPreferredWidth(-1);
        panel.refresh();
    }

    static void hideTooltip(TooltipHandler tt)
    {
        tt.hide();
    }
}
