/*
 * Common read-only view of badges and gifts that the space grids display.
 */
package app.tordazo.personalspace;

public interface SpaceItem {
    int getType();
    String getName();
    String getImage();
    long getEndTime();
    long getCount();
}
