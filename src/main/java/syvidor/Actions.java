package syvidor;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Commands on the objects of the object tree.
 */
final class Actions
{
    private Actions()
    {
    }

    /**
     * Opens the property editor of a body's node: its name, and the location it is viewed from.
     * OK renames the node.
     */
    static void openBody(Component parent, ObjectTree tree, int bodyId)
    {
        ObjectTreeHolder node = tree.getNode(bodyId);
        // The node of bodyId must hold BodyProperties; a node with any other kind of properties
        // throws ClassCastException here.
        BodyProperties properties = (BodyProperties) node.properties;
        JTextField name = new JTextField(node.getName(), 20);
        JPanel body = new JPanel(new GridLayout(0, 2, 6, 4));
        body.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "Name") + ':'));
        body.add(name);
        body.add(new JLabel(Labels.lookup("Resources/Bundles/Label/Label", "ViewFrom") + ':'));
        // A body viewed from no location shows "-".
        body.add(new JLabel(properties.location == null ? "-" : properties.location.name));
        InputDialog dialog = new InputDialog(DialogParent.ownerOf(parent), Labels.lookup("Resources/Bundles/Label/Label", "Properties"), body);
        dialog.setVisible(true);
        // Cancel leaves the name unchanged; the location is only shown here, never edited.
        if (dialog.confirmed)
        {
            node.setName(name.getText());
        }
    }
}
