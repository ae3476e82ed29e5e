/*
 * Routes the integer "action" parameter of an incoming command either to an operation on the
 * shared Desktop instance or to a newly created helper that is started or shown. The Desktop is
 * looked up once per call, before the switch, and every case reuses it. Codes with no case fall to
 * the default branch and have no effect.
 */
package unnamed;

import me.pavo.Main;

public class ActionDispatcher implements CommandSink {
    
    @Override
    public void onCommand(Params params) {
        
        Desktop desktop = Desktop.getInstance();

        switch (params.getInt("action")) {
            case 1001:
                desktop.refresh();
                break;
            case 1002:
                desktop.stop();
                break;
            case 1003:
                desktop.pause();
                break;
            case 1004:
                desktop.resume();
                break;
            case 1005:
                desktop.selectUser(params.getString("user"));
                break;
            case 1006:
                desktop.reset();
                break;
            case 1007:
                // The application exits only when the confirmation returns true. Declining leaves
                // everything running.
                if (Desktop.confirm("Exit PavoMe?", "Yes", "No")) {
                    Main.instance.exit();
                }
                break;
            case 1008:
                new Settings().show();
                break;
            case 1009:
                new AutoSaver().start();
                break;
            case 1010:
                new PhotoUploadTask().start();
                break;
            case 1011:
                new MacroRecorder().start();
                break;
            case 1012:
                new Poller(Desktop.getHost()).start();
                break;
            case 1013:
                // 1013 opens the detail view for the current view's selected item, and 1014 opens
                // it for the hovered item. The view is read again at the moment the command
                // arrives.
                new DetailView(desktop.getCurrentView().getSelectedItem()).show();
                break;
            case 1014:
                new DetailView(desktop.getCurrentView().getHoveredItem()).show();
                break;
            case 1015:
                new Reconnector().start();
                break;
            case 1016:
                desktop.clear();
                break;
            case 1021:
                desktop.getCurrentView().removeSelected();
                break;
            case 1018:
                new AudioMessageTask().start();
                break;
            case 1019:
                new HelpWindow().show();
                break;
            case 1020:
                // The selection is cleared before the view is shown, so it is displayed with
                // nothing selected.
                desktop.getCurrentView().clearSelection();
                desktop.getCurrentView().show();
                break;
            default:
                break;
        }
    }
}
