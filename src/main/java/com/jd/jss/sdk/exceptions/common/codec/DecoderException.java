package com.jd.jss.sdk.exceptions.common.codec;

/**
 * Decoder解码失败时抛出
 */
public class DecoderException extends Exception {
}
