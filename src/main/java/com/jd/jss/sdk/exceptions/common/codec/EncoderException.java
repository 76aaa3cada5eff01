package com.jd.jss.sdk.exceptions.common.codec;

/**
 * Encoder编码失败时抛出
 */
public class EncoderException extends Exception {
}
