/*
 * Loads the native speex library when the class is first initialised and exposes its encode,
 * decode, open, close and header calls to Java. A failed load is only logged, so the class still
 * initialises and any later native call throws UnsatisfiedLinkError. init opens the codec at
 * quality 6. SpeexHeader rebuilds a header from an 80-byte buffer: an 8-byte string, a 20-byte
 * version, then thirteen little-endian ints read by readIntLE.
 */
package com.jd.mobiledd.sdk.audio;

import com.jd.mobiledd.sdk.utils.Logger;

import java.io.Serializable;

public class Speex implements Serializable {

	static {
		try {
			Logger.d("语音静态块", "-------------");
			System.loadLibrary("speex");
			Logger.d("Speex", "加载 lib 库成功");
		} catch (Throwable e) {
			e.printStackTrace();
			Logger.i("Speex", "加载 lib 库失败");
		}
	}

	public Speex() {
		Logger.d("语音构造函数", "-------------");
	}

	public void init() {
		this.open(6);
	}

	public native int decode(byte[] encoded, int size,
			short[] decoded);

	public native int encode(short[] samples, int size,
			byte[] encoded);

	public native int open(int quality);

	public native void close();

	public native void creatSpeexHeader(int sampleRate, int channels, int nbFrames, byte[] header);

	public native int getEncodeFrameSize();

	public static class SpeexHeader implements Serializable {
		public byte[] speex_string = new byte[8];
		public byte[] speex_version = new byte[20];
		public int speex_version_id;
		public int header_size;
		public int rate; // 采样率
		public int mode; // 0窄带 1宽带 2超宽带
		public int mode_bitstream_version;
		public int nb_channels; // 声道 1 单声道 2双声道
		public int bitrate;
		public int frame_size;
		public int vbr; // 是否动态比特率 1为动态比特率
		public int frames_per_packet; // 每个数据包里的帧数量
		public int extra_headers; // additional data headers
		public int reserved1;
		public int reserved2;

		public static int getSize() {
			// 80 is 8 + 20 bytes plus thirteen 4-byte ints, the last being reserved2 at offset 76.
			return 80;
		}
		/**
		 * The buffer needs at least 80 bytes from index 0; a shorter one makes arraycopy or
		 * readIntLE throw.
		 */
		public static SpeexHeader copySpeexHeader(byte[] buffer) {
			SpeexHeader temp = new SpeexHeader();
			System.arraycopy(buffer, 0, temp.speex_string, 0, 8);
			System.arraycopy(buffer, 8, temp.speex_version, 0, 20);
			temp.speex_version_id = readIntLE(buffer, 28);
			temp.header_size = readIntLE(buffer, 32);
			temp.rate = readIntLE(buffer, 36);
			temp.mode = readIntLE(buffer, 40);
			temp.mode_bitstream_version = readIntLE(buffer, 44);
			temp.nb_channels = readIntLE(buffer, 48);
			temp.bitrate = readIntLE(buffer, 52);
			temp.frame_size = readIntLE(buffer, 56);
			temp.vbr = readIntLE(buffer, 60);
			temp.frames_per_packet = readIntLE(buffer, 64);
			temp.extra_headers = readIntLE(buffer, 68);
			temp.reserved1 = readIntLE(buffer, 72);
			temp.reserved2 = readIntLE(buffer, 76);
			Logger.d("hh", "78: " + temp.reserved1);

			return temp;
		}

		// 按小端序读取4字节整数
		private static int readIntLE(byte[] data, int offset) {
			int result = 0;
			for (int i = 0; i < 4; i++) {
				// Masking stops sign extension, and each byte lands in its own 8 bits, so hex
				// bytes 10 27 00 00 give 16 + 39×256 = 10000.
				int n1 = data[(i + offset)] & 0xFF;
				int n2 = n1 << i * 8;
				result += n2;
			}
			return result;
		}
	}
}
