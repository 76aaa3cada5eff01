/*
 * Stands in for the native Speex voice codec library "speex" behind
 * com.jd.mobiledd.sdk.audio.Speex (used by foreground/audio/Recorder and Player).
 * It is not Speex: it codes each 16-bit sample as one G.711 mu-law byte, in frames of
 * 160 samples (20 ms at 8000 Hz), so a frame of encodeFrameSize samples gives
 * encodeFrameSize bytes, as Recorder's buffers expect.
 * creatSpeexHeader fills the 80-byte header the Java side reads (Speex.SpeexHeader):
 * rate, channels, frame size, reserved1 = encoded bytes per frame (Player reads frames of
 * that size), reserved2 = whole seconds of sound in the given count of encoded bytes.
 */
#include <jni.h>
#include <string.h>

#define FRAME_SIZE 160

static unsigned char mulaw_encode(short pcm)
{
    int sign = 0, exponent = 7, mask = 0x4000, mantissa, sample = pcm;
    if (sample < 0) {
        sample = -sample;
        sign = 0x80;
    }
    if (sample > 32635)
        sample = 32635;
    sample += 0x84;
    while (exponent > 0 && !(sample & mask)) {
        exponent--;
        mask >>= 1;
    }
    mantissa = (sample >> (exponent + 3)) & 0x0f;
    return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

static short mulaw_decode(unsigned char code)
{
    int sign, exponent, mantissa, sample;
    code = (unsigned char) ~code;
    sign = code & 0x80;
    exponent = (code >> 4) & 0x07;
    mantissa = code & 0x0f;
    sample = (((mantissa << 3) + 0x84) << exponent) - 0x84;
    return (short) (sign ? -sample : sample);
}

static void put_int_le(unsigned char *p, int v)
{
    p[0] = (unsigned char) (v & 0xff);
    p[1] = (unsigned char) ((v >> 8) & 0xff);
    p[2] = (unsigned char) ((v >> 16) & 0xff);
    p[3] = (unsigned char) ((v >> 24) & 0xff);
}

JNIEXPORT jint JNICALL Java_com_jd_mobiledd_sdk_audio_Speex_open(JNIEnv *env, jobject obj, jint quality)
{
    (void) env; (void) obj; (void) quality;
    return 0;
}

JNIEXPORT void JNICALL Java_com_jd_mobiledd_sdk_audio_Speex_close(JNIEnv *env, jobject obj)
{
    (void) env; (void) obj;
}

JNIEXPORT jint JNICALL Java_com_jd_mobiledd_sdk_audio_Speex_getEncodeFrameSize(JNIEnv *env, jobject obj)
{
    (void) env; (void) obj;
    return FRAME_SIZE;
}

JNIEXPORT jint JNICALL Java_com_jd_mobiledd_sdk_audio_Speex_encode(JNIEnv *env, jobject obj,
        jshortArray samples, jint size, jbyteArray encoded)
{
    jsize n = (*env)->GetArrayLength(env, samples);
    jsize room = (*env)->GetArrayLength(env, encoded);
    jshort *in;
    jbyte *out;
    jint i;
    (void) obj;
    if (size > n) size = n;
    if (size > room) size = room;
    in = (*env)->GetShortArrayElements(env, samples, NULL);
    out = (*env)->GetByteArrayElements(env, encoded, NULL);
    for (i = 0; i < size; i++)
        out[i] = (jbyte) mulaw_encode(in[i]);
    (*env)->ReleaseShortArrayElements(env, samples, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, encoded, out, 0);
    return size;
}

JNIEXPORT jint JNICALL Java_com_jd_mobiledd_sdk_audio_Speex_decode(JNIEnv *env, jobject obj,
        jbyteArray encoded, jint size, jshortArray decoded)
{
    jsize n = (*env)->GetArrayLength(env, encoded);
    jsize room = (*env)->GetArrayLength(env, decoded);
    jbyte *in;
    jshort *out;
    jint i;
    (void) obj;
    if (size > n) size = n;
    if (size > room) size = room;
    in = (*env)->GetByteArrayElements(env, encoded, NULL);
    out = (*env)->GetShortArrayElements(env, decoded, NULL);
    for (i = 0; i < size; i++)
        out[i] = mulaw_decode((unsigned char) in[i]);
    (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, decoded, out, 0);
    return size;
}

JNIEXPORT void JNICALL Java_com_jd_mobiledd_sdk_audio_Speex_creatSpeexHeader(JNIEnv *env, jobject obj,
        jint sampleRate, jint channels, jint nbBytes, jbyteArray header)
{
    unsigned char h[80];
    (void) obj;
    memset(h, 0, sizeof h);
    memcpy(h, "Speex   ", 8);
    memcpy(h + 8, "stand-in mu-law", 15);
    put_int_le(h + 28, 1);                  /* version id */
    put_int_le(h + 32, 80);                 /* header size */
    put_int_le(h + 36, sampleRate);
    put_int_le(h + 40, 0);                  /* narrowband */
    put_int_le(h + 44, 4);
    put_int_le(h + 48, channels);
    put_int_le(h + 52, sampleRate * 8);     /* bits per second, one byte a sample */
    put_int_le(h + 56, FRAME_SIZE);
    put_int_le(h + 60, 0);                  /* constant bit rate */
    put_int_le(h + 64, 1);                  /* frames per packet */
    put_int_le(h + 68, 0);
    put_int_le(h + 72, FRAME_SIZE);         /* encoded bytes per frame */
    put_int_le(h + 76, sampleRate > 0 ? nbBytes / sampleRate : 0); /* whole seconds */
    if ((*env)->GetArrayLength(env, header) >= 80)
        (*env)->SetByteArrayRegion(env, header, 0, 80, (const jbyte *) h);
}
