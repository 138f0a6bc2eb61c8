/*
 * libSCCodec for this project: written here, not the original vendor library;
 * it hands H.264 decoding to Debian's libavcodec.
 *
 * JNI side of com.bellario.sccodec.VideoDecoder:
 *   __init    -> handle 0..15, or -1 on failure (arguments are ignored)
 *   __decode  -> (width << 16) | height when a picture was written to out as RGBA,
 *                0 when no picture came out yet, -2 when out is too small,
 *                -1 on a bad handle, bad arguments or a decode error
 *   __destory -> frees the decoder and its slot (unknown handles are ignored)
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>

#define SLOTS 16

static AVCodecContext *slots[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER; /* guards slots and every use of them */

static inline unsigned char clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : (unsigned char)v; }

/* BT.601: limited range for YUV420P, full range for YUVJ420P. */
static void to_rgba(const AVFrame *f, unsigned char *dst, int full)
{
    for (int y = 0; y < f->height; y++) {
        const unsigned char *py = f->data[0] + y * f->linesize[0];
        const unsigned char *pu = f->data[1] + (y >> 1) * f->linesize[1];
        const unsigned char *pv = f->data[2] + (y >> 1) * f->linesize[2];
        for (int x = 0; x < f->width; x++) {
            int d = pu[x >> 1] - 128, e = pv[x >> 1] - 128, r, g, b;
            if (full) {
                int c = py[x];
                r = c + ((91881 * e) >> 16);
                g = c - ((22554 * d + 46802 * e) >> 16);
                b = c + ((116130 * d) >> 16);
            } else {
                int c = 298 * (py[x] - 16);
                r = (c + 409 * e + 128) >> 8;
                g = (c - 100 * d - 208 * e + 128) >> 8;
                b = (c + 516 * d + 128) >> 8;
            }
            *dst++ = clamp(r); *dst++ = clamp(g); *dst++ = clamp(b); *dst++ = 255;
        }
    }
}

JNIEXPORT jint JNICALL Java_com_bellario_sccodec_VideoDecoder__1_1init(JNIEnv *env, jobject self,
        jint format, jint type, jint param1, jint param2, jint version)
{
    const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    AVCodecContext *ctx = codec ? avcodec_alloc_context3(codec) : NULL;
    if (!ctx)
        return -1;
    ctx->thread_count = 1;              /* no frame threading: a picture per access unit */
    ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
    if (avcodec_open2(ctx, codec, NULL) < 0) {
        avcodec_free_context(&ctx);
        return -1;
    }
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SLOTS; i++)
        if (!slots[i]) {
            slots[i] = ctx;
            pthread_mutex_unlock(&lock);
            return i;
        }
    pthread_mutex_unlock(&lock);
    avcodec_free_context(&ctx);
    return -1;
}

JNIEXPORT jint JNICALL Java_com_bellario_sccodec_VideoDecoder__1_1decode(JNIEnv *env, jobject self,
        jint handle, jbyteArray in, jint length, jbyteArray out, jint outLength)
{
    if (handle < 0 || handle >= SLOTS || !in || !out || length <= 0
            || length > (*env)->GetArrayLength(env, in))
        return -1;
    if (outLength > (*env)->GetArrayLength(env, out))
        outLength = (*env)->GetArrayLength(env, out);
    unsigned char *buf = calloc(1, (size_t)length + AV_INPUT_BUFFER_PADDING_SIZE);
    AVPacket *pkt = av_packet_alloc();
    AVFrame *frame = av_frame_alloc(), *tmp = av_frame_alloc();
    jint ret = -1;
    if (!buf || !pkt || !frame || !tmp)
        goto done;
    (*env)->GetByteArrayRegion(env, in, 0, length, (jbyte *)buf);
    pkt->data = buf;
    pkt->size = length;

    pthread_mutex_lock(&lock);
    AVCodecContext *ctx = slots[handle];
    if (ctx && avcodec_send_packet(ctx, pkt) >= 0) {
        ret = 0;
        int got = 0;
        while (avcodec_receive_frame(ctx, tmp) == 0) {  /* drain; keep the newest picture */
            av_frame_unref(frame);
            av_frame_move_ref(frame, tmp);
            got = 1;
        }
        if (got) {
            int w = frame->width, h = frame->height;
            int full = frame->format == AV_PIX_FMT_YUVJ420P;
            if (!full && frame->format != AV_PIX_FMT_YUV420P)
                ret = -1;
            else if ((long)outLength < (long)w * h * 4)
                ret = -2;
            else {
                unsigned char *dst = (*env)->GetPrimitiveArrayCritical(env, out, NULL);
                if (dst) {
                    to_rgba(frame, dst, full);
                    (*env)->ReleasePrimitiveArrayCritical(env, out, dst, 0);
                    ret = (w << 16) | h;
                } else
                    ret = -1;
            }
        }
    }
    pthread_mutex_unlock(&lock);
done:
    av_frame_free(&frame);
    av_frame_free(&tmp);
    av_packet_free(&pkt);
    free(buf);
    return ret;
}

JNIEXPORT void JNICALL Java_com_bellario_sccodec_VideoDecoder__1_1destory(JNIEnv *env, jobject self,
        jint handle)
{
    if (handle < 0 || handle >= SLOTS)
        return;
    pthread_mutex_lock(&lock);
    AVCodecContext *ctx = slots[handle];
    slots[handle] = NULL;
    pthread_mutex_unlock(&lock);
    avcodec_free_context(&ctx);
}
