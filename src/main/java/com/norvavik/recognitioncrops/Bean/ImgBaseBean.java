package com.norvavik.recognitioncrops.Bean;

import java.util.List;

/**
 * Answer of the library list and the library search: {"status":"200","data":[...]}.
 */
public class ImgBaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One library entry of the list.
     */
    public static class DataBean {

        private String code;
        private String name;
        private String thumb;
        private String symptom;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }

        public String getSymptom() {
            return symptom;
        }
    }
}
