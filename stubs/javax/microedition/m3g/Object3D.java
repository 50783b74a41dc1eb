/*
 * Stand-in for the Mobile 3D Graphics API (JSR 184), which no registry serves: it keeps the scene
 * graph and the numbers the game reads, and draws nothing.
 */
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D {
    private int userID;
    /** The objects find() searches besides this one. */
    Vector references = new Vector();

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        for (int i = 0; i < references.size(); i++) {
            Object3D found = ((Object3D) references.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
