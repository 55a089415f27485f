/*
 * Status code and message pair for a result head; Lombok generates the accessors and toString.
 */
package cn.syvatec.zdygj.core.vo;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 统一返回结果的消息头
 */
@Getter
@Setter
@ToString
public class ResultHeadVO {

    private Integer statusCode;

    private String msg;
}
