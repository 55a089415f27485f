/*
 * Builds the uniform response envelope: a head with a status code and message, plus an optional
 * typed data payload. Callers normally create one through the static factories. The success
 * variants set code 200 and message "success". The error variants set a non-200 code, either
 * supplied by the caller or taken from ServiceExceptionEnum. isSuccess and isError then compare
 * the head code with CODE_SUCCESS; @JsonIgnore keeps them out of the JSON, so the serialized form
 * holds only head and data.
 */
package cn.syvatec.zdygj.core.vo;

import cn.syvatec.zdygj.core.enums.ServiceExceptionEnum;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import org.springframework.util.Assert;

public class CommonResultVO<T> implements Serializable {

    public static Integer CODE_SUCCESS = 200;

    private ResultHeadVO head = new ResultHeadVO();

    private T data;

    /**
     * Copies only the code and message of another result into a new one with a different payload
     * type, so passing a successful result trips the assertion in the two-argument overload.
     */
    public static <T> CommonResultVO<T> error(CommonResultVO<?> result) {
        return error(result.head.getStatusCode(), result.head.getMsg());
    }

    /**
     * 返回错误
     */
    public static <T> CommonResultVO<T> error(Integer code, String message) {
        // Spring's Assert throws IllegalArgumentException when code is 200. A null code passes,
        // because equals on CODE_SUCCESS returns false for null.
        Assert.isTrue(!CODE_SUCCESS.equals(code), "code 必须是错误的！");
        CommonResultVO<T> result = new CommonResultVO<>();
        result.head.setStatusCode(code);
        result.head.setMsg(message);

        return result;
    }

    /**
     * 返回错误
     */
    public static <T> CommonResultVO<T> missingResultError() {
        CommonResultVO<T> result = new CommonResultVO<>();

        result.head.setStatusCode(ServiceExceptionEnum.MISSING_RESULT.getCode());
        result.head.setMsg(ServiceExceptionEnum.MISSING_RESULT.getMessage());

        return result;
    }


    public static <T> CommonResultVO<T> checkError() {
        CommonResultVO<T> result = new CommonResultVO<>();

        result.head.setStatusCode(ServiceExceptionEnum.CHECK_ERROR.getCode());
        result.head.setMsg(ServiceExceptionEnum.CHECK_ERROR.getMessage());

        return result;
    }

    public static <T> CommonResultVO<T> interfaceFail() {
        CommonResultVO<T> result = new CommonResultVO<>();

        result.head.setStatusCode(ServiceExceptionEnum.INTERFACE_FAIL.getCode());
        result.head.setMsg(ServiceExceptionEnum.INTERFACE_FAIL.getMessage());

        return result;
    }


    /**
     * 返回执行成功的数据
     */
    public static <T> CommonResultVO<T> success(T data) {
        CommonResultVO<T> result = new CommonResultVO<>();
        result.head.setStatusCode(CommonResultVO.CODE_SUCCESS);

        result.data = data;
        result.head.setMsg("success");
        return result;
    }

    /**
     * 返回执行成功
     */
    public static <T> CommonResultVO<T> success() {
        CommonResultVO<T> result = new CommonResultVO<>();

        result.head.setStatusCode(CommonResultVO.CODE_SUCCESS);
        result.head.setMsg("success");
        return result;
    }


    public ResultHeadVO getHead() {
        return head;
    }

    public void setHead(ResultHeadVO head) {
        this.head = head;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }


    @JsonIgnore
    public boolean isSuccess() {
        // Uses equals rather than == because both sides are Integer objects. For example, a head
        // code of 405 gives false here, so isError returns true.
        return CODE_SUCCESS.equals(head.getStatusCode());
    }

    @JsonIgnore
    public boolean isError() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "CommonResultVO{" +
                "head=" + head +
                ", data=" + data +
                '}';
    }

}
