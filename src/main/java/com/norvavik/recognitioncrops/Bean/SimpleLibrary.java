/*
 * Holds a short library entry of id, code, name, thumbnail and image string, exposed through plain
 * getters and setters.
 */
package com.norvavik.recognitioncrops.Bean;

public class SimpleLibrary {

    private Integer id;

    private String Code;

    private String Name;

    private String thumb;

    private String imgUrls;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return Code;
    }

    /**
     * The fields Code and Name start with capitals, so the lowercase parameter doesn't shadow them
     * and the assignment needs no this.
     */
    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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
}
