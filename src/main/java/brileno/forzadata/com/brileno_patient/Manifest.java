/*
 * Defines the RECEIVE_MSG custom permission string, built from the package name plus a fixed
 * suffix.
 */
package brileno.forzadata.com.brileno_patient;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG="brileno.forzadata.com.brileno_patient" + ".permission.RECEIVE_MSG";
  }
}
