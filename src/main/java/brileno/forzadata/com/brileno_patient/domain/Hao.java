/*
 * Serializable bean for one day's entry: weekday text, date text, and morning and afternoon string
 * lists. Dates stay as strings and are not parsed here.
 */
package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;
import java.util.List;

public class Hao implements Serializable {
    private String dateInWeek;
    private String date;
    /**
     * Either list stays null when the field is absent; no empty list is substituted.
     */
    private List<String> morning;
    private List<String> afternoon;

    public String getDateInWeek() {
        return dateInWeek;
    }

    public void setDateInWeek(String dateInWeek) {
        this.dateInWeek = dateInWeek;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<String> getMorning() {
        return morning;
    }

    public void setMorning(List<String> morning) {
        this.morning = morning;
    }

    public List<String> getAfternoon() {
        return afternoon;
    }

    public void setAfternoon(List<String> afternoon) {
        this.afternoon = afternoon;
    }
}
