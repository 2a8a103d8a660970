/*
 * Bean wrapping a list of SearchDoctor; SearchDoctorListCallBack carries a list of these wrappers,
 * not the SearchDoctor entries directly.
 */
package brileno.forzadata.com.brileno_patient.utils.http.result;

import brileno.forzadata.com.brileno_patient.domain.SearchDoctor;

import java.util.List;

public class SearchDoctorResult {
    private List<SearchDoctor> doctors;

    public List<SearchDoctor> getDoctors() {
        return doctors;
    }

    public void setDoctors(List<SearchDoctor> doctors) {
        this.doctors = doctors;
    }
}
