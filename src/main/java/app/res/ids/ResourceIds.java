/*
 * Groups four consecutive int constants, each exactly one more than the one before.
 */
package app.res.ids;

public abstract class ResourceIds {
    public static final int idFirst = 2131099833;
    public static final int idSecond = 2131099834;
    public static final int idThird = 2131099835;
    public static final int idFourth = 2131099836;
}
