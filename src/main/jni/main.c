/*
 * Native library "main" behind com.midevik.voxfx.tool.WavTreatment: one audio system that turns a
 * 16-bit mono 44100 Hz WAV file into another, or plays it, with the active effects, a speed and a
 * direction. Every call takes the one lock, so the worker and timer threads never free the shared
 * state under each other.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RATE 44100
#define HEADER_SIZE 44
#define EFFECT_COUNT 8
#define PITCHSHIFT_EFFECT 1
#define TREMOLO_EFFECT 2
#define FLANGE_EFFECT 4
#define REVERB_EFFECT 5
#define ECHO_EFFECT 6
#define HELL_EFFECT 7
#define HELIUM_RATIO 1.5f
#define HELL_RATIO 0.6f
#define GRAIN 2048

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int effects[EFFECT_COUNT];
static int created;

/* The one sound the system works on: a treatment written to a file (out set) or a playback. */
static struct {
    float *samples;
    long count;
    char *out;
    float frequence;
    int reverse;
    int active;
    double start;
    double progress;
} job;

static double now(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void free_job(void)
{
    free(job.samples);
    free(job.out);
    memset(&job, 0, sizeof(job));
}

/* Reads the data of a WAV file as WavWriter writes it; NULL when it can't be read. */
static float *read_wav(const char *path, long *count)
{
    unsigned char header[HEADER_SIZE];
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return NULL;
    }
    if (fread(header, 1, HEADER_SIZE, f) != HEADER_SIZE || memcmp(header, "RIFF", 4) != 0
            || memcmp(header + 8, "WAVE", 4) != 0) {
        fclose(f);
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    long n = (ftell(f) - HEADER_SIZE) / 2;
    fseek(f, HEADER_SIZE, SEEK_SET);
    unsigned char *bytes = malloc(n * 2 + 1);
    float *samples = malloc(n * sizeof(float) + 1);
    n = fread(bytes, 2, n, f);
    for (long i = 0; i < n; i++) {
        samples[i] = (short) (bytes[2 * i] | bytes[2 * i + 1] << 8);
    }
    free(bytes);
    fclose(f);
    *count = n;
    return samples;
}

static void put32(unsigned char *p, unsigned int v)
{
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static void write_wav(const char *path, const float *samples, long n)
{
    unsigned char header[HEADER_SIZE] = "RIFF....WAVEfmt ....\1\0\1\0........\2\0\20\0data....";
    put32(header + 4, 36 + n * 2);
    put32(header + 16, 16);
    put32(header + 24, RATE);
    put32(header + 28, RATE * 2);
    put32(header + 40, n * 2);
    FILE *f = fopen(path, "wb");
    if (f == NULL) {
        return;
    }
    unsigned char *bytes = malloc(n * 2 + 1);
    for (long i = 0; i < n; i++) {
        float s = samples[i] > 32767 ? 32767 : samples[i] < -32768 ? -32768 : samples[i];
        short v = (short) lrintf(s);
        bytes[2 * i] = v & 0xff;
        bytes[2 * i + 1] = (v >> 8) & 0xff;
    }
    fwrite(header, 1, HEADER_SIZE, f);
    fwrite(bytes, 2, n, f);
    free(bytes);
    fclose(f);
}

static float at(const float *x, long n, double pos)
{
    long i = (long) floor(pos);
    double frac = pos - i;
    float a = (i >= 0 && i < n) ? x[i] : 0;
    float b = (i + 1 >= 0 && i + 1 < n) ? x[i + 1] : 0;
    return a + (b - a) * frac;
}

/* Shifts the pitch by ratio and keeps the length: Hann-windowed grains read at ratio, overlapped by half. */
static void pitch_shift(float *x, long n, float ratio)
{
    float *in = malloc(n * sizeof(float) + 1);
    memcpy(in, x, n * sizeof(float));
    memset(x, 0, n * sizeof(float));
    for (long t = -GRAIN / 2; t < n; t += GRAIN / 2) {
        for (int j = 0; j < GRAIN; j++) {
            long o = t + j;
            if (o >= 0 && o < n) {
                float w = 0.5f - 0.5f * cosf(2 * M_PI * j / GRAIN);
                x[o] += w * at(in, n, t + GRAIN / 2 + (j - GRAIN / 2) * ratio);
            }
        }
    }
    free(in);
}

static void tremolo(float *x, long n)
{
    for (long i = 0; i < n; i++) {
        x[i] *= 1 - 0.5f * (0.5f + 0.5f * sinf(2 * M_PI * 6 * i / RATE));
    }
}

static void flange(float *x, long n)
{
    float *in = malloc(n * sizeof(float) + 1);
    memcpy(in, x, n * sizeof(float));
    for (long i = 0; i < n; i++) {
        double delay = RATE * (0.001 + 0.002 * (0.5 + 0.5 * sin(2 * M_PI * 0.5 * i / RATE)));
        x[i] = 0.7f * in[i] + 0.7f * at(in, n, i - delay);
    }
    free(in);
}

static void echo(float *x, long n)
{
    long delay = RATE / 4;
    for (long i = delay; i < n; i++) {
        x[i] += 0.45f * x[i - delay];
    }
}

/* Schroeder reverb: four feedback combs in parallel, then two all-passes, mixed with the dry sound. */
static void reverb(float *x, long n)
{
    static const int combs[] = {1557, 1617, 1491, 1422};
    static const int allpasses[] = {225, 556};
    float *wet = calloc(n + 1, sizeof(float));
    float *comb = malloc(n * sizeof(float) + 1);
    for (int c = 0; c < 4; c++) {
        for (long i = 0; i < n; i++) {
            comb[i] = x[i] + (i >= combs[c] ? 0.8f * comb[i - combs[c]] : 0);
            wet[i] += comb[i] / 4;
        }
    }
    for (int a = 0; a < 2; a++) {
        memcpy(comb, wet, n * sizeof(float));
        for (long i = 0; i < n; i++) {
            long d = i - allpasses[a];
            wet[i] = -0.5f * comb[i] + (d >= 0 ? comb[d] + 0.5f * wet[d] : 0);
        }
    }
    for (long i = 0; i < n; i++) {
        x[i] = 0.7f * x[i] + 0.3f * wet[i];
    }
    free(comb);
    free(wet);
}

/* Plays the sound at RATE + frequence, backwards when reverse is -1, through the active effects. */
static float *process(const float *in, long n, float frequence, int reverse, long *count)
{
    double speed = (RATE + frequence) / (double) RATE;
    long m = (long) (n / speed);
    float *x = malloc(m * sizeof(float) + 1);
    for (long i = 0; i < m; i++) {
        x[i] = at(in, n, (reverse == -1 ? m - 1 - i : i) * speed);
    }
    if (effects[PITCHSHIFT_EFFECT]) pitch_shift(x, m, HELIUM_RATIO);
    if (effects[HELL_EFFECT]) pitch_shift(x, m, HELL_RATIO);
    if (effects[TREMOLO_EFFECT]) tremolo(x, m);
    if (effects[FLANGE_EFFECT]) flange(x, m);
    if (effects[ECHO_EFFECT]) echo(x, m);
    if (effects[REVERB_EFFECT]) reverb(x, m);
    *count = m;
    return x;
}

JNIEXPORT void JNICALL Java_com_midevik_voxfx_tool_WavTreatment_ActiveEffect(JNIEnv *env, jobject obj, jint index)
{
    pthread_mutex_lock(&lock);
    if (index > 0 && index < EFFECT_COUNT) {
        effects[index] = 1;
    }
    pthread_mutex_unlock(&lock);
}

/* Removes one effect; 0 removes them all. */
JNIEXPORT void JNICALL Java_com_midevik_voxfx_tool_WavTreatment_RemoveEffect(JNIEnv *env, jobject obj, jint index)
{
    pthread_mutex_lock(&lock);
    if (index == 0) {
        memset(effects, 0, sizeof(effects));
    } else if (index > 0 && index < EFFECT_COUNT) {
        effects[index] = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_midevik_voxfx_tool_WavTreatment_Create(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    created = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_midevik_voxfx_tool_WavTreatment_Init(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    int ready = created;
    pthread_mutex_unlock(&lock);
    return ready ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_midevik_voxfx_tool_WavTreatment_Destroy(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    free_job();
    created = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_midevik_voxfx_tool_WavTreatment_ReleaseFX(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    free_job();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_midevik_voxfx_tool_WavTreatment_StopFile(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    if (job.out == NULL) {
        job.active = 0;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* -1 once the treatment is written or the playback ended; else how far it is, from 0 to 1. */
JNIEXPORT jdouble JNICALL Java_com_midevik_voxfx_tool_WavTreatment_isProcessed(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    double result = job.active ? job.progress : -1;
    pthread_mutex_unlock(&lock);
    return result;
}

/* Loads a file into the job; 0 when it could be read by a created system. */
static int load(JNIEnv *env, jstring filename)
{
    free_job();
    if (!created) {
        return -1;
    }
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    job.samples = read_wav(path, &job.count);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    return job.samples == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_midevik_voxfx_tool_WavTreatment_CreateFX(JNIEnv *env, jobject obj,
        jstring filename, jstring filename2, jfloat frequence, jint reverse)
{
    pthread_mutex_lock(&lock);
    int result = load(env, filename);
    if (result == 0) {
        const char *out = (*env)->GetStringUTFChars(env, filename2, NULL);
        job.out = strdup(out);
        (*env)->ReleaseStringUTFChars(env, filename2, out);
        job.frequence = frequence;
        job.reverse = reverse;
        job.active = 1;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_midevik_voxfx_tool_WavTreatment_PlayFile(JNIEnv *env, jobject obj,
        jstring filename, jfloat frequence, jint reverse)
{
    pthread_mutex_lock(&lock);
    int result = load(env, filename);
    if (result == 0) {
        float *played = process(job.samples, job.count, frequence, reverse, &job.count);
        free(job.samples);
        job.samples = played;
        job.start = now();
        job.active = 1;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL Java_com_midevik_voxfx_tool_WavTreatment_Update(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&lock);
    if (job.active && job.out != NULL) {
        long count;
        float *x = process(job.samples, job.count, job.frequence, job.reverse, &count);
        write_wav(job.out, x, count);
        free(x);
        job.active = 0;
    } else if (job.active) {
        /* No audio device on these machines: the playback position follows the elapsed time. */
        double position = (now() - job.start) * RATE;
        job.progress = job.count > 0 ? position / job.count : 1;
        job.active = position < job.count;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}
