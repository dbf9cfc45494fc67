/*
 * Stand-in for the video transcoder's native library (libVideoTransLibProxy, an ffmpeg-style
 * command runner; not rebuilt). It reads an MP4/MOV file's header for what the code asks: the
 * length in ms, the video track's width and height and its display rotation (as ffmpeg gives it,
 * -90 for a picture turned a quarter clockwise). A query (exInput[0] -1) answers those in
 * exOutput[0..3]; a transcode (exInput[0] 0) refuses a source longer than exInput[1] ms (when
 * set) with -2, else writes the target: the source's data with the asked "-s W*H" size and no
 * rotation in its header (no pixels are re-encoded). A missing or unreadable source answers -1.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct media {
    long long duration, timescale;
    int width, height, angle;
    long tkhd_matrix; /* file offset of the video track header's matrix, 0 if none */
};

static unsigned long long be(const unsigned char *p, int n)
{
    unsigned long long v = 0;
    for (int i = 0; i < n; i++) {
        v = (v << 8) | p[i];
    }
    return v;
}

static int fixed(const unsigned char *p)
{
    return (int) (unsigned int) be(p, 4);
}

/* Walks the boxes from start to end, into moov, trak and the others that hold boxes. */
static void walk(FILE *f, long start, long end, struct media *m)
{
    unsigned char h[16], box[96];
    long pos = start;
    while (pos + 8 <= end && fseek(f, pos, SEEK_SET) == 0 && fread(h, 1, 8, f) == 8) {
        long long size = (long long) be(h, 4);
        long header = 8;
        if (size == 1) {
            if (fread(h + 8, 1, 8, f) != 8) {
                return;
            }
            size = (long long) be(h + 8, 8);
            header = 16;
        } else if (size == 0) {
            size = end - pos;
        }
        if (size < header) {
            return;
        }
        if (!memcmp(h + 4, "moov", 4) || !memcmp(h + 4, "trak", 4)) {
            walk(f, pos + header, pos + size, m);
        } else if (!memcmp(h + 4, "mvhd", 4) && fread(box, 1, 32, f) == 32) {
            int v1 = box[0] == 1;
            m->timescale = (long long) be(box + (v1 ? 20 : 12), 4);
            m->duration = (long long) be(box + (v1 ? 24 : 16), v1 ? 8 : 4);
        } else if (!memcmp(h + 4, "tkhd", 4) && m->width == 0) {
            size_t length = fread(box, 1, size - header < 96 ? (size_t) (size - header) : 96, f);
            int off = box[0] == 1 ? 52 : 40; /* the matrix, after the times, ids and volume */
            if (length >= (size_t) off + 44) {
                int a = fixed(box + off), b = fixed(box + off + 4);
                m->width = fixed(box + off + 36) >> 16;
                m->height = fixed(box + off + 40) >> 16;
                m->angle = a > 0 ? 0 : a < 0 ? -180 : b > 0 ? -90 : 90;
                m->tkhd_matrix = pos + header + off;
            }
        }
        pos += (long) size;
    }
}

static int probe(const char *path, struct media *m)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return -1;
    }
    memset(m, 0, sizeof *m);
    fseek(f, 0, SEEK_END);
    walk(f, 0, ftell(f), m);
    fclose(f);
    return m->timescale > 0 && m->width > 0 ? 0 : -1;
}

static void put(unsigned char *p, unsigned int v)
{
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static int transcode(const char *source, const char *target, const struct media *m, int width, int height)
{
    FILE *in = fopen(source, "rb"), *out = fopen(target, "w+b");
    char buffer[8192];
    size_t n;
    int ok = in != NULL && out != NULL;
    while (ok && (n = fread(buffer, 1, sizeof buffer, in)) > 0) {
        ok = fwrite(buffer, 1, n, out) == n;
    }
    if (ok) {
        static const unsigned int identity[9] = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        unsigned char header[44];
        for (int i = 0; i < 9; i++) {
            put(header + 4 * i, identity[i]);
        }
        put(header + 36, (unsigned int) width << 16);
        put(header + 40, (unsigned int) height << 16);
        ok = fseek(out, m->tkhd_matrix, SEEK_SET) == 0 && fwrite(header, 1, sizeof header, out) == sizeof header;
    }
    if (in != NULL) {
        fclose(in);
    }
    if (out != NULL && fclose(out) != 0) {
        ok = 0;
    }
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_h3d_videotrans_VideoTrans_LoadLib(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_h3d_videotrans_VideoTrans_UnLoadLib(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_h3d_videotrans_VideoTrans_ProxyToExecuteCommand(JNIEnv *env, jclass cls, jobjectArray argv, jintArray exInput, jintArray exOutput)
{
    jsize count = (*env)->GetArrayLength(env, argv);
    char source[4096] = "", target[4096] = "";
    int width = 0, height = 0;
    for (jsize i = 1; i < count; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, argv, i);
        jstring next = i + 1 < count ? (jstring) (*env)->GetObjectArrayElement(env, argv, i + 1) : NULL;
        const char *text = (*env)->GetStringUTFChars(env, arg, NULL);
        const char *value = next != NULL ? (*env)->GetStringUTFChars(env, next, NULL) : NULL;
        if (i == count - 1) {
            snprintf(target, sizeof target, "%s", text);
        } else if (!strcmp(text, "-i") && value != NULL) {
            snprintf(source, sizeof source, "%s", value);
        } else if (!strcmp(text, "-s") && value != NULL) {
            sscanf(value, "%d*%d", &width, &height);
        }
        if (value != NULL) {
            (*env)->ReleaseStringUTFChars(env, next, value);
        }
        (*env)->ReleaseStringUTFChars(env, arg, text);
    }

    jint input[2] = {0, 0};
    (*env)->GetIntArrayRegion(env, exInput, 0, 2, input);
    struct media m;
    if (probe(source, &m) != 0) {
        return -1;
    }
    jint output[4] = {(jint) (m.duration * 1000 / m.timescale), m.width, m.height, m.angle};
    if (input[0] == 0) {
        if (input[1] > 0 && output[0] > input[1]) {
            return -2;
        }
        if (transcode(source, target, &m, width, height) != 0) {
            return -1;
        }
        output[1] = width;
        output[2] = height;
        output[3] = 0;
    }
    (*env)->SetIntArrayRegion(env, exOutput, 0, 4, output);
    return 0;
}
