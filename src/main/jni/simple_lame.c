/*
 * JNI side of jp.gr.java_conf.myoshii.android.lame.SimpleLame on Debian's libmp3lame.
 * One encoder at a time: init makes it, close frees it.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL Java_jp_gr_java_1conf_myoshii_android_lame_SimpleLame_init(
        JNIEnv *env, jclass cls, jint inSamplerate, jint outChannel,
        jint outSamplerate, jint outBitrate, jint quality) {
    if (glf != NULL) {
        lame_close(glf);
    }
    glf = lame_init();
    lame_set_in_samplerate(glf, inSamplerate);
    lame_set_num_channels(glf, outChannel);
    lame_set_out_samplerate(glf, outSamplerate);
    lame_set_brate(glf, outBitrate);
    lame_set_quality(glf, quality);
    if (outChannel == 1) {
        lame_set_mode(glf, MONO);
    }
    lame_init_params(glf);
}

/* Encodes count mono or stereo samples into mp3buf; returns LAME's result. */
static jint encode_pcm(JNIEnv *env, short *l, short *r, int count, jbyteArray mp3buf) {
    const jsize mp3buf_size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_buffer(glf, l, r, count, (unsigned char *) out, mp3buf_size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_jp_gr_java_1conf_myoshii_android_lame_SimpleLame_encode(
        JNIEnv *env, jclass cls, jshortArray buffer_l, jshortArray buffer_r,
        jint samples, jbyteArray mp3buf) {
    jshort *l = (*env)->GetShortArrayElements(env, buffer_l, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, buffer_r, NULL);
    int result = encode_pcm(env, l, r, samples, mp3buf);
    (*env)->ReleaseShortArrayElements(env, buffer_l, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, buffer_r, r, JNI_ABORT);
    return result;
}

/* The buffers hold 16-bit little-endian PCM; samples is their byte count. */
JNIEXPORT jint JNICALL Java_jp_gr_java_1conf_myoshii_android_lame_SimpleLame_encodeByte(
        JNIEnv *env, jclass cls, jbyteArray buffer_l, jbyteArray buffer_r,
        jint samples, jbyteArray mp3buf) {
    jbyte *l = (*env)->GetByteArrayElements(env, buffer_l, NULL);
    jbyte *r = (*env)->GetByteArrayElements(env, buffer_r, NULL);
    const int count = samples / 2;
    short pcm_l[count > 0 ? count : 1];
    short pcm_r[count > 0 ? count : 1];
    for (int i = 0; i < count; i++) {
        pcm_l[i] = (short) (((unsigned char) l[2 * i]) | (l[2 * i + 1] << 8));
        pcm_r[i] = (short) (((unsigned char) r[2 * i]) | (r[2 * i + 1] << 8));
    }
    (*env)->ReleaseByteArrayElements(env, buffer_l, l, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, buffer_r, r, JNI_ABORT);
    return encode_pcm(env, pcm_l, pcm_r, count, mp3buf);
}

JNIEXPORT jint JNICALL Java_jp_gr_java_1conf_myoshii_android_lame_SimpleLame_flush(
        JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    const jsize mp3buf_size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int result = lame_encode_flush(glf, (unsigned char *) out, mp3buf_size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_jp_gr_java_1conf_myoshii_android_lame_SimpleLame_close(
        JNIEnv *env, jclass cls) {
    lame_close(glf);
    glf = NULL;
}
