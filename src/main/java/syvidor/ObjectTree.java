package syvidor;

import java.util.ArrayList;
import java.util.List;

/**
 * The object tree of a window: a node for each body the user has given properties (made when
 * first asked for) and the nodes added for sky objects.
 */
final class ObjectTree
{
    final List<ObjectTreeHolder> nodes = new ArrayList<ObjectTreeHolder>();

    void addNode(ObjectTreeHolder node)
    {
        nodes.add(node);
    }

    /** @return the node of the body with this id, made if there is none yet. */
    ObjectTreeHolder getNode(int bodyId)
    {
        // Only kind 4 nodes match, so a sky-object node with the same bodyId is never returned.
        for (ObjectTreeHolder node : nodes)
        {
            if (node.kind == 4 && node.bodyId == bodyId)
            {
                return node;
            }
        }
        // Asking creates the node, so this method gives each body id at most one node.
        ObjectTreeHolder node = new ObjectTreeHolder(4, this);
        node.bodyId = bodyId;
        addNode(node);
        return node;
    }
}
