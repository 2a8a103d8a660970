package brileno.forzadata.com.brileno_patient.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text of the booking marquee. Each status set is also kept in the state list.
 */
public class NewsModel {
    private static NewsModel instance;
    private String status;
    private List<String> stateList = new ArrayList<String>();

    public static NewsModel getInstance() {
        if (instance == null) instance = new NewsModel();
        return instance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        stateList.clear();
        stateList.add(status);
    }

    public List<String> getStateList() {
        return stateList;
    }
}
