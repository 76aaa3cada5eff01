package com.jd.jss.sdk.exceptions.common.codec;

/**
 * Decoder接口
 */
public interface Decoder {

    /**
     * 解码
     *
     * @param pArray 被解码对象
     * @return 解码后的对象
     * @throws DecoderException
     */
    Object decode(Object pArray) throws DecoderException;

}
