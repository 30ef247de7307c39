/*
 * Holds the C2D_MESSAGE permission name as a constant.
 */
package sk.ixrenex.android.groupin;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "sk.ixrenex.android.beintouch.harborview.permission.C2D_MESSAGE";
  }
}
