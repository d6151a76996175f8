package ru.garbetia.ruslan_dev.eliquids;

// Brand DB node under alleliquid/Brand
public class Brand {

    private String brand;

    /**
     * Firebase's getValue(Brand.class) needs this no-argument constructor.
     */
    public Brand() {
    }

    public Brand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }
}
