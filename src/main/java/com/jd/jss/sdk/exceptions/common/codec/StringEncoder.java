package com.jd.jss.sdk.exceptions.common.codec;

/**
 * String类型编码接口
 */
public interface StringEncoder extends Encoder {
    /**
     * Encodes a String into a String.
     *
     * @param source String to encode
     * @return source之后的字符串 encoded as a String
     * @throws EncoderException thrown if the Encoder encounters a failure condition during the encoding process.
     */
    String encode(String source) throws EncoderException;

}
