/*
 * Stands in for the real native library jd_im_sdk_toolkit behind
 * com.jd.mobiledd.sdk.utils.JDToolkit. It is not that library and holds none of its keys:
 * it returns this stand-in's own test keys, each the hex of a fixed 16-byte phrase
 * (AES-128 keys as the callers' hexToBytes expect):
 *   getKey()         "stand-in testkey"  (settings kept by message/JSSConfigMessage)
 *   getSecurityKey() "stand-in uid key"  (uid sent by http/protocol as aesEncryptUid)
 */
#include <jni.h>

static jstring hex_of(JNIEnv *env, const char phrase[16])
{
    static const char digits[] = "0123456789abcdef";
    char hex[33];
    int i;
    for (i = 0; i < 16; i++) {
        hex[2 * i] = digits[((unsigned char) phrase[i]) >> 4];
        hex[2 * i + 1] = digits[((unsigned char) phrase[i]) & 0x0f];
    }
    hex[32] = '\0';
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_jd_mobiledd_sdk_utils_JDToolkit_getKey(JNIEnv *env, jclass cls)
{
    (void) cls;
    return hex_of(env, "stand-in testkey");
}

JNIEXPORT jstring JNICALL Java_com_jd_mobiledd_sdk_utils_JDToolkit_getSecurityKey(JNIEnv *env, jclass cls)
{
    (void) cls;
    return hex_of(env, "stand-in uid key");
}
