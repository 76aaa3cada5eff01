package com.jd.jss.sdk.exceptions.common.codec;

/**
 * 二进制转换接口
 */
public interface BinaryEncoder extends Encoder {

    /**
     * 编码
     * @param source 原始二进制字节
     * @return Encoder编码后的二进制字节
     * @throws EncoderException
     */
    byte[] encode(byte[] source) throws EncoderException;

}
