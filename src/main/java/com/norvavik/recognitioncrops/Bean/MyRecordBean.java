/*
 * Models a response made of an int code, a message string and a list of record entries, with each
 * entry held in the nested DataBean2 class. Both classes only store and return values through
 * getters and setters and carry no logic, so any meaning of code or of the entry fields rests with
 * whoever fills and reads them.
 */
package com.norvavik.recognitioncrops.Bean;

import java.util.List;

public  class MyRecordBean {

    /**
     * Primitive int, so a code that was never set reads as 0 rather than null.
     */
    private int code;
    private String msg;
    /**
     * Null until setData is called; callers that iterate it must handle that case.
     */
    private List<DataBean2> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean2> getData() {
        return data;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getData.
     */
    public void setData(List<DataBean2> data) {
        this.data = data;
    }

    /**
     * Static nested, so entries can be created without an instance of the outer class.
     */
    public static class DataBean2 {

        /**
         * A long, unlike the other numeric fields, and 0 when never set; the unit of the value is
         * not fixed here.
         */
        private long createDate;
        private int id;
        private String imageGis;
        private String imageMessage;
        private String imageUrl;
        private String levelType;
        private String modifyString;
        private String resultMessage;
        private String resultName;
        /**
         * Held as a String while resultStatus beside it is an int; neither is checked or converted
         * here.
         */
        private String resultNums;
        private int resultStatus;
        private String resultString;
        private String resultType;
        /**
         * These int fields default to 0 when not set, so a stored 0 can't be told apart from a
         * missing value.
         */
        private int uploadChoose;
        private int uploadClient;
        private int uploadType;
        /**
         * Plain int, so it likewise reads 0 when unset.
         */
        private int userId;

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getImageGis() {
            return imageGis;
        }

        public void setImageGis(String imageGis) {
            this.imageGis = imageGis;
        }

        public String getImageMessage() {
            return imageMessage;
        }

        public void setImageMessage(String imageMessage) {
            this.imageMessage = imageMessage;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLevelType() {
            return levelType;
        }

        public void setLevelType(String levelType) {
            this.levelType = levelType;
        }

        public String getModifyString() {
            return modifyString;
        }

        public void setModifyString(String modifyString) {
            this.modifyString = modifyString;
        }

        public String getResultMessage() {
            return resultMessage;
        }

        public void setResultMessage(String resultMessage) {
            this.resultMessage = resultMessage;
        }

        public String getResultName() {
            return resultName;
        }

        public void setResultName(String resultName) {
            this.resultName = resultName;
        }

        public String getResultNums() {
            return resultNums;
        }

        public void setResultNums(String resultNums) {
            this.resultNums = resultNums;
        }

        public int getResultStatus() {
            return resultStatus;
        }

        public void setResultStatus(int resultStatus) {
            this.resultStatus = resultStatus;
        }

        public String getResultString() {
            return resultString;
        }

        public void setResultString(String resultString) {
            this.resultString = resultString;
        }

        public String getResultType() {
            return resultType;
        }

        public void setResultType(String resultType) {
            this.resultType = resultType;
        }

        public int getUploadChoose() {
            return uploadChoose;
        }

        public void setUploadChoose(int uploadChoose) {
            this.uploadChoose = uploadChoose;
        }

        public int getUploadClient() {
            return uploadClient;
        }

        public void setUploadClient(int uploadClient) {
            this.uploadClient = uploadClient;
        }

        public int getUploadType() {
            return uploadType;
        }

        public void setUploadType(int uploadType) {
            this.uploadType = uploadType;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
