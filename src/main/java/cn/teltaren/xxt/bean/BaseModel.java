/*
 * Generic response envelope whose data type comes from the type argument, for example
 * BaseModel<CampusList>. Success is error_code 0, unlike BaseResponse, where success is state 1.
 */
package cn.teltaren.xxt.bean;

/**
 * 新平台接口的返回结构：error_code（0 成功）、message 与 data。
 */
public class BaseModel<T> {

    /** 错误码，0 为成功 */
    private int error_code;
    /** 提示信息 */
    private String message;
    /** 返回数据 */
    private T data;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
