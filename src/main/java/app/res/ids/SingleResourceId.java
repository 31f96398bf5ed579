/*
 * Holds one static int constant in a class declared abstract.
 */
package app.res.ids;

public abstract class SingleResourceId {
    public static final int idSingle = 2131886316;
}
