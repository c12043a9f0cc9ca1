package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A document's result (wxapp/document/info and rename): fileurl for one file, downloadurl for the
 * share link or, when fileurl is empty, the zip of several files.
 */
public class DownFileInForBean extends BaseSocketBean {

    boolean success;
    Data data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        String new_file_name;
        String fileurl;
        String downloadurl;
        String file_key;
        String url;

        public String getNew_file_name() {
            return new_file_name;
        }

        public void setNew_file_name(String new_file_name) {
            this.new_file_name = new_file_name;
        }

        public String getFileurl() {
            return fileurl;
        }

        public void setFileurl(String fileurl) {
            this.fileurl = fileurl;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public String getFile_key() {
            return file_key;
        }

        public void setFile_key(String file_key) {
            this.file_key = file_key;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
