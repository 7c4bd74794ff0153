/*
 * A Swing action that hands the body of the first selected item to the panel's selectObject; when
 * nothing is selected it does nothing.
 */
package syvidor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Centres the view on the first selected body.
 */
final class CenterSelectedAction extends AbstractAction
{
    private final ViewPanel panel;

    CenterSelectedAction(ViewPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        SelectionModel selection = panel.viewState.selectionModel;
        if (!selection.items.isEmpty())
        {
            panel.selectObject(panel.getBody(selection.first()));
        }
    }
}
