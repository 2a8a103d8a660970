package brileno.forzadata.com.brileno_patient.domain;

import java.io.Serializable;

/**
 * Serializable bean with an int id, a name and a double price; a new instance reads 0, null and
 * 0.0.
 */
public class Services implements Serializable {
    private int id;
    private String name;
    /**
     * No currency or unit is stored alongside the price.
     */
    private double price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
