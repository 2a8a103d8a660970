package brileno.forzadata.com.brileno_patient.domain;

/**
 * An OfficeDoctor row as the consultation form sends it.
 */
public class TOfficeDoctor extends OfficeDoctor {
}
