package com.jd.storage.error.codec;

/**
 * Base-N 编码的基类，具体的编码规则由子类实现。
 */
public abstract class BaseNCodec {

    /**
     * 存放编码结果的缓冲区
     */
    protected byte buffer[];

    /**
     * 缓冲区中的下一个可用字节的位置。范围是0到缓冲区长度.
     */
    protected int pos;

    /**
     * 缓冲区中下一个待读取字节的位置
     */
    private int readPos;

    /**
     * 当前行已输出的字符数量.
     */
    protected int currentLinePos;

    /**
     * 当前未满块中已处理的字节数，由子类维护。
     */
    protected int modulus;

    /**
     * 输入数据是否已经读完
     */
    protected boolean eof;

    /**
     * 每个编码块的字节数
     */
    private final int encodedBlockSize;

    /**
     * 行长度，0 表示不分行
     */
    protected final int lineLength;

    /**
     * 行分隔符的长度
     */
    private final int lineSize;

    /**
     * 每个未编码块的字节数
     */
    private final int unencodedBlockSize;

    /**
     * 填充字节 '='
     */
    protected final byte pad;

    /**
     * @param lineSize 行分隔符的长度
     */
    protected BaseNCodec(final int lineSize) {
        // Fixed to 3 input bytes per 4 output bytes with '=' padding. lineLength 0 means no line
        // separators are ever counted or written.
        this.pad = '=';
        this.unencodedBlockSize = 3;
        this.encodedBlockSize = 4;
        this.lineLength = 0;
        this.lineSize = lineSize;
    }

    /**
     * 确保缓冲区存在并有空间容纳 size 个字节；缓冲区为空时新建，否则扩大为两倍。
     *
     * @param size 需要的字节数
     */
    protected final void ensureBufferSize(final int size) {
        // When the buffer grows, it doubles once and keeps its content at the same offsets, so pos
        // and readPos stay valid. The first allocation is 8192 bytes whatever size is asked.
        if (buffer == null || buffer.length < pos + size) {
            if (null == buffer) {
                buffer = new byte[8192];
                pos = 0;
                readPos = 0;
            } else {
                final byte b[] = new byte[buffer.length * 2];
                System.arraycopy(buffer, 0, b, 0, buffer.length);
                buffer = b;
            }
        }
    }

    /**
     * 编码数据并返回结果；输入为空时原样返回.
     *
     * @param pArray 包含数据来编码byte[].
     * @return 编码后的数据编码后byte[].
     */
    public final byte[] encode(final byte[] pArray) {
        // All state is reset first so the same instance can encode again.
        buffer = null;
        pos = 0;
        readPos = 0;
        currentLinePos = 0;
        modulus = 0;
        eof = false;
        if (pArray == null || pArray.length == 0) {
            // Null or empty input is returned as the same reference, not a copy.
            return pArray;
        }
        processBytes(pArray, 0, pArray.length);
        // 长度为 -1 表示输入结束
        processBytes(pArray, 0, -1);

        // If processBytes never wrote, pos and readPos are both 0 and an empty array is returned.
        final byte[] buf = new byte[pos - readPos];
        if (buffer != null) {
            final int len = Math.min(buffer != null ? pos - readPos : 0, buf.length);
            System.arraycopy(buffer, readPos, buf, 0, len);
            readPos += len;
            if (readPos >= pos) {
                buffer = null;
            }
        }
        return buf;
    }

    /**
     * 判断数组中是否含有字母表中的字符或填充字符.
     *
     * @param arrayOctet 待检查的数据
     * @return true：表示包含正确的字符
     */
    protected final boolean containsBase64Byte(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            // A single pad or alphabet byte is enough. Null or empty input gives false.
            if ('=' == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates the amount of space needed to encode the supplied array.
     * 
     * @param pArray
     *            byte[] array which will later be encoded
     * 
     * @return amount of space needed to encoded the supplied array. Returns a
     *         long since a max-len array will require Integer.MAX_VALUE
     */
    public final long getEncodedLength(final byte[] pArray) {
        // Calculate non-chunked size - rounded up to allow for padding
        final long len = (pArray.length + unencodedBlockSize - 1) / unencodedBlockSize * (long)encodedBlockSize;
        // add space for the line separators when output is split into lines
        return lineLength > 0 ? len + (lineLength + len - 1L) / lineLength * lineSize : len;
    }

    /**
     * 把数据编码后写入缓冲区.
     *
     * <p>长度为负数表示输入结束，此时需处理缓冲区中剩余的不完整块。</p>
     * 
     * @param pb 待编码的数据
     * @param pi 在pb中的开始位置
     * @param pl 从pb读取的字节数
     */
    abstract void processBytes(byte[] pb, int pi, int pl);

    /**
     * 字母表中是否包含该字符
     *
     * @param element 待检查的字节
     * @return true：包含
     */
    protected abstract boolean isInAlphabet(byte element);
}
