package com.norvavik.recognitioncrops.Bean;

/**
 * The "data" object of getLibraryByCode. img_urls holds the image names joined by '#'.
 */
public class LibraryDetails {

    private String name;
    private String symptom;
    private String prevention;
    private String summary;
    private String img_urls;

    public String getName() {
        return name;
    }

    public String getSymptom() {
        return symptom;
    }

    public String getPrevention() {
        return prevention;
    }

    public String getSummary() {
        return summary;
    }

    public String getImg_urls() {
        return img_urls;
    }
}
