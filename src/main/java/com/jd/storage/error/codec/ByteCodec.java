/*
 * Encodes bytes as Base64 through a BaseNCodec subclass that turns each full group of three input
 * bytes into four alphabet characters in the inherited buffer. When told input has ended, it
 * flushes a partial group with padding. encode makes a new encoder per call, so buffer, pos,
 * modulus and eof are never shared between calls.
 */
package com.jd.storage.error.codec;

/**
 * Base64 编码（RFC 2045 字母表，'=' 填充，不分行）
 */
public final class ByteCodec {

    private static final byte[] ALPHABET = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
            'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'
    };

    /**
     * 把数据编码为 Base64
     *
     * @param data 待编码的数据
     * @return Base64 字节
     */
    public static byte[] encode(final byte[] data) {
        return new Base64Encoder().encode(data);
    }

    /**
     * 每次编码用一个新实例，BaseNCodec 的缓冲状态不在线程间共享
     */
    private static final class Base64Encoder extends BaseNCodec {

        /**
         * 当前未满块的输入位
         */
        private int bitWork;

        private Base64Encoder() {
            super(0);
        }

        @Override
        void processBytes(final byte[] pb, int pi, final int pl) {
            // Once the end marker has been handled, later calls write nothing.
            if (eof) {
                return;
            }
            // A negative length marks the end of input, and modulus says how many bytes of the
            // last group are left. Example: the single byte M (77) gives 77>>2 = 19 (T) and
            // (77<<4)&63 = 16 (Q), then two pads: TQ==.
            if (pl < 0) {
                eof = true;
                if (modulus == 0) {
                    return;
                }
                ensureBufferSize(4);
                if (modulus == 1) {
                    buffer[pos++] = ALPHABET[(bitWork >> 2) & 0x3f];
                    buffer[pos++] = ALPHABET[(bitWork << 4) & 0x3f];
                    buffer[pos++] = pad;
                } else {
                    // Two leftover bytes hold 16 bits: two 6-bit characters, then the last 4 bits
                    // shifted up by 2, and one pad.
                    buffer[pos++] = ALPHABET[(bitWork >> 10) & 0x3f];
                    buffer[pos++] = ALPHABET[(bitWork >> 4) & 0x3f];
                    buffer[pos++] = ALPHABET[(bitWork << 2) & 0x3f];
                }
                buffer[pos++] = pad;
                return;
            }
            // bitWork is never cleared; three 8-bit shifts replace its low 24 bits, which are all
            // the masks read. Example: Man is 0x4D616E, which splits into 19, 22, 5 and 46, giving
            // TWFu.
            for (int i = 0; i < pl; i++) {
                ensureBufferSize(4);
                modulus = (modulus + 1) % 3;
                bitWork = (bitWork << 8) + (pb[pi++] & 0xff);
                if (modulus == 0) {
                    buffer[pos++] = ALPHABET[(bitWork >> 18) & 0x3f];
                    buffer[pos++] = ALPHABET[(bitWork >> 12) & 0x3f];
                    buffer[pos++] = ALPHABET[(bitWork >> 6) & 0x3f];
                    buffer[pos++] = ALPHABET[bitWork & 0x3f];
                }
            }
        }

        @Override
        protected boolean isInAlphabet(final byte element) {
            // Linear scan of the 64 entries; the pad byte is not among them.
            for (final byte b : ALPHABET) {
                if (b == element) {
                    return true;
                }
            }
            return false;
        }
    }
}
