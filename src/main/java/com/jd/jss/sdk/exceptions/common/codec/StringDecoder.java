package com.jd.jss.sdk.exceptions.common.codec;

/**
 * String解码接口
 */
public interface StringDecoder extends Decoder {

    /**
     * Decodes a String into a String.
     * @param source String to decode
     * @return decoded String
     * @throws DecoderException
     */
    String decode(String source) throws DecoderException;

}
