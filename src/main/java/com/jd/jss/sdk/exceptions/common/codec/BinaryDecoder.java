package com.jd.jss.sdk.exceptions.common.codec;

/**
 * 二进制转换接口
 *
 */
public interface BinaryDecoder extends Decoder {

    /**
     * 解码
     * @param source 原始字节
     * @return Decoder编码后的字节
     * @throws DecoderException
     */
    byte[] decode(byte[] source) throws DecoderException;

}
