/*
 * Serializable type with no fields or methods.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

public class Times implements Serializable {
}
