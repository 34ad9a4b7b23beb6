package com.norvavik.recognitioncrops.Bean;

import java.util.List;

/**
 * Answer of mapMarker: the positions of the user's records.
 */
public class MapMarkerBean {

    private List<DataBean3> data;

    public List<DataBean3> getData() {
        return data;
    }

    /**
     * One marker. lat is the latitude and lng the longitude; either is null when the record has
     * no position.
     */
    public static class DataBean3 {

        private Double lat;
        private Double lng;
        private String returnCode;
        private String returnName;

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public String getReturnCode() {
            return returnCode;
        }

        public String getReturnName() {
            return returnName;
        }
    }
}
