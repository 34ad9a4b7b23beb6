/*
 * Holds one insect library entry as plain mutable state: an Integer id and plant id, sixteen text
 * fields and two Date stamps. Each field is reached only through a getter and setter pair that
 * reads or writes it directly, with no checks or conversion.
 */
package com.norvavik.recognitioncrops.Bean;

import java.util.Date;

public class LibraryInsect {

    /**
     * This is a boxed Integer, so it stays null until setId is called, and unboxing it into an int
     * while null throws NullPointerException.
     */
    private Integer id;

    private String insectCode;

    private String insectName;

    private String summary;

    private String latinName;

    private String thumb;

    /**
     * Kept as one String; any splitting into separate image names is left to whoever reads it.
     */
    private String imgUrls;

    private String alias;

    private String taxonomy;

    private String distribution;

    /**
     * Boxed like id, so it can be null; the bean itself does not tie it to any other object.
     */
    private Integer plantId;

    private String symptom;

    private String features;

    private String habits;

    private String occurrence;

    private String prevention;

    private String remark;

    private String content;

    /**
     * The setters keep the very Date object they are given and the getters hand it back, so
     * changing that Date through any reference also changes the value this bean reports.
     */
    private Date dateCreated;

    /**
     * Independent of dateCreated: nothing here orders the two stamps or updates this one when
     * another setter runs.
     */
    private Date dateModified;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getInsectCode() {
        return insectCode;
    }

    public void setInsectCode(String insectCode) {
        this.insectCode = insectCode;
    }

    public String getInsectName() {
        return insectName;
    }

    public void setInsectName(String insectName) {
        this.insectName = insectName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLatinName() {
        return latinName;
    }

    public void setLatinName(String latinName) {
        this.latinName = latinName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String imgUrls) {
        this.imgUrls = imgUrls;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTaxonomy() {
        return taxonomy;
    }

    public void setTaxonomy(String taxonomy) {
        this.taxonomy = taxonomy;
    }

    public String getDistribution() {
        return distribution;
    }

    public void setDistribution(String distribution) {
        this.distribution = distribution;
    }

    public Integer getPlantId() {
        return plantId;
    }

    public void setPlantId(Integer plantId) {
        this.plantId = plantId;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getHabits() {
        return habits;
    }

    public void setHabits(String habits) {
        this.habits = habits;
    }

    public String getOccurrence() {
        return occurrence;
    }

    public void setOccurrence(String occurrence) {
        this.occurrence = occurrence;
    }

    public String getPrevention() {
        return prevention;
    }

    public void setPrevention(String prevention) {
        this.prevention = prevention;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }
}
