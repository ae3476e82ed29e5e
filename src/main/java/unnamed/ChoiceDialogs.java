/*
 * Shows a modal list so the user can pick one object from a Vector, and returns that object. It
 * returns null when the dialog is cancelled or the Vector is empty. The short overload fills in
 * defaults for the long one, which puts an ItemModel and ChoiceList in a Dialog. The Dialog blocks
 * until a menu item is chosen, and then the list's selection is read.
 */
package unnamed;

import java.util.Vector;

public class ChoiceDialogs extends Container 
{
    public static Object showChoice(
        final String title,
        final Vector items) 
    {
        // Defaults: the dialog is centred, and a one-item Vector is returned without showing
        // anything.
        return showChoice(title, items, "Center", true);
    }

    public static Object showChoice(
        final String title,
        final Vector items,
        final String posConstraint,
        final boolean autoSelectSingle) {
        
        Object ret=null;
        // With autoSelectSingle false, a one-item Vector still opens the dialog; an empty Vector
        // skips both branches and null is returned.
        if (items.size() == 1 && autoSelectSingle) {
            ret = items.elementAt(0);
        } else if (items.size() > 0) 
        {
            ItemModel listModel = new ItemModel(items);
            ChoiceList list = new ChoiceList(listModel);

                LabelListRenderer listCellRenderer =
                        new LabelListRenderer(
                        false);
                listCellRenderer.getPadding().setPadding(5, 5, 5, 5);
                listCellRenderer.getMargin().setPadding(5, 5, 5, 5);
                listCellRenderer.getMargin().setBorder(Border.create(1, 0));
            list.setRenderer(listCellRenderer);
            // The width is the larger of the content width and 70% of the app width; for example,
            // 120 px of content on a 240 px screen gives max(120, 168) = 168.
            list.setWidth((int)Math.max(list.getContentWidth(),
                           App.getInstance().getWidth() * 0.7f));
            list.setSelectable(true);

            Dialog itemsContainer = new Dialog();
            itemsContainer.setTitle(title);
            itemsContainer.setLayout(new Layout());
            itemsContainer.setModal( true );

            MenuItem cancelItem = new MenuItem(Resources.getString("cancel")),
                     selectItem = new MenuItem(Resources.getString("select")),
                     dummyItem = new MenuItem( Resources.getString("select") + " " );
            // cancelItem appears in the menu only when more than one screen is registered, but it
            // is set as the cancel item in both cases.
            if (App.getInstance().getScreens().size() > 1)
            {
                itemsContainer.addMenuItem(selectItem);
                itemsContainer.addMenuItem( dummyItem );
                itemsContainer.addMenuItem(cancelItem);
            } else
            {
                itemsContainer.addMenuItem(selectItem);
                itemsContainer.addMenuItem(dummyItem);
            }

            itemsContainer.setCancelItem(cancelItem);

            itemsContainer.add("Center", list);

            MenuItem selected = itemsContainer.open(posConstraint, true);
            itemsContainer.close();

            // Any returned item other than cancelItem counts as confirming, including the "select
            // " item.
            if( selected != cancelItem )
                ret = list.getSelectedItem();
            else
                ret = null;
        }

        return ret;
    }
}
