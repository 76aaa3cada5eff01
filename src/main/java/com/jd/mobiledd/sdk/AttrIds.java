/*
 * Declares four public constant int arrays, of two, three, three and fourteen values, grouped
 * inside the nested Ids holder class.
 */
package com.jd.mobiledd.sdk;

public final class AttrIds {
	public static final class Ids {
		public static final int[] pairIds = new int[] {
			0x72010001, 0x72010002,
		};
		public static final int[] tripleIdsWithAndroid = new int[] {
			0x010100c4, 0x72010003, 0x72010004,
		};
		public static final int[] tripleIds = new int[] {
			0x72010005, 0x72010006, 0x72010007,
		};
		public static final int[] manyIds = new int[] {
			0x72010008, 0x72010009, 0x7201000a, 0x7201000b,
			0x7201000c, 0x7201000d, 0x7201000e, 0x7201000f,
			0x72010010, 0x72010011, 0x72010012, 0x72010013,
			0x72010014, 0x72010015,
		};
	}

}
