package com.norvavik.recognitioncrops.Bean;

import java.util.List;

/**
 * Answer of recognization: the library entries the photo was recognised as.
 */
public class RecognitionResult {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * img_urls holds the image names joined by '#'.
     */
    public static class DataBean {

        private String name;
        private String img_urls;
        private String code;

        public String getName() {
            return name;
        }

        public String getImg_urls() {
            return img_urls;
        }

        public String getCode() {
            return code;
        }
    }
}
