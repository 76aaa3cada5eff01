package com.jd.jss.sdk.exceptions.common.codec;

import java.util.Comparator;

/**
 * 编码比较器，只支持java.lang.String.，或者实现了comparable接口的对象
 */
public class StringEncoderComparator implements Comparator {

    private final StringEncoder stringEncoder;

    /**
     * Constructs a new instance.
     */
    public StringEncoderComparator() {
        this.stringEncoder = null;
    }

    /**
     * Constructs a new instance with the given algorithm.
     *
     * @param stringEncoder String encoder to use for the comparison
     */
    public StringEncoderComparator(StringEncoder stringEncoder) {
        this.stringEncoder = stringEncoder;
    }

    /**
     * 编码并比较
     *
     * @param o1 欲比较的对象 1
     * @param o2 欲比较的对象 2
     * @return 比较结果
     */
    @Override
    public int compare(Object o1, Object o2) {

        int compareCode = 0;

        try {
            // Both encoded values must implement Comparable, or the cast throws
            // ClassCastException.
            // Without an encoder the objects themselves are compared.
            Comparable s1 = (Comparable) (stringEncoder == null ? o1 : stringEncoder.encode(o1));
            Comparable s2 = (Comparable) (stringEncoder == null ? o2 : stringEncoder.encode(o2));
            compareCode = s1.compareTo(s2);
        } catch (EncoderException ee) {
            //ignored
        }

        // If either encoding throws EncoderException, the pair is reported as equal (0).
        return compareCode;

    }
}
