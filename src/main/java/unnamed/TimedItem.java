/*
 * A menu item that consumes its event and acts by id. Id 1 records the tap time, clears the host's
 * active and pending flags and shows the normal look. Id 2 shows the pressed look, and other ids
 * do nothing more.
 */
package unnamed;

class TimedItem extends MenuItem {

  private final ButtonHost host;

  TimedItem(ButtonHost host, String label, int id) {
    super(label, id);
    this.host = host;
  }

  public void onEvent(ActionEvent e) {
    e.consume();
    switch (getId()) {
      case 1: {
        ButtonHost.setTapTime(host, System.currentTimeMillis());
        ButtonHost.setActive(host, false);
        ButtonHost.setPending(host, false);
        host.showNormal();
        break;
      }
      case 2: {
        e.consume();
        host.showPressed();
        break;
      }
    }
  }

}
