package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * The conversion server's answer to an upload: the file key and the job's handle type.
 */
public class UpFilesBean {

    boolean success;
    String msg;
    String file_key;
    String handle_type;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFile_key() {
        return file_key;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public String getHandle_type() {
        return handle_type;
    }

    public void setHandle_type(String handle_type) {
        this.handle_type = handle_type;
    }
}
