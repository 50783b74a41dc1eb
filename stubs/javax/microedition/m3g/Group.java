/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    public void addChild(Node child) {
        if (child == null || child == this || child.parent != null || child instanceof World) {
            throw new IllegalArgumentException("child cannot be added");
        }
        child.parent = this;
        children.addElement(child);
        references.addElement(child);
    }

    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            child.parent = null;
            children.removeElement(child);
            references.removeElement(child);
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
