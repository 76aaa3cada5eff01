package com.jd.jss.sdk.exceptions.common.codec;

/**
 * Encoder接口
 */
public interface Encoder {

    /**
     * 编码
     *
     * @param pArray 被编码的对象
     * @return 编码后的对象
     * @throws EncoderException
     */
    Object encode(Object pArray) throws EncoderException;

}
