/* Stand-in for audiorecorder.dll, the native half of server.AudioRecorder (JNI).
 * Channel n records the mu-law datagrams that arrive on UDP port <base port>+n into an
 * 8 kHz 16-bit mono RIFF file, or plays a wave file from a sample offset to the address and
 * port given at open, as mu-law datagrams of 20 ms paced in real time; a finished playback
 * is reported through AudioRecorder.playComplete(int) from _checkPlayCompleteLoop. */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>
#include "wavio.h"

#define MAX_CHANNELS 64

typedef struct {
    int bOpen, bRecord;
    char sFileName[1024];
    struct sockaddr_in saDest;
    int iSock;
    long iSample;
    pthread_t th;
    volatile int bRunning, bStop;
} Channel;

static Channel cha[MAX_CHANNELS];
static int iBasePort;
static char sError[256] = "";

static void *record_thread(void *pv)
{
    Channel *c = pv;
    unsigned char by[2048];
    short iSamples[2048];
    while (!c->bStop) {
        int n = (int)recv(c->iSock, by, sizeof(by), 0);
        if (n <= 0)
            continue;                   /* timeout: look at bStop again */
        for (int i = 0; i < n; i++)
            iSamples[i] = (short)mulaw_decode(by[i]);
        wave_write(c->sFileName, c->iSample, iSamples, n);
        c->iSample += n;
    }
    return NULL;
}

static void *play_thread(void *pv)
{
    Channel *c = pv;
    if (play_wave(c->iSock, &c->saDest, c->sFileName, &c->iSample, &c->bStop))
        done_post(c - cha);
    return NULL;
}

static jint stop_channel(Channel *c)
{
    if (c->bRunning) {
        c->bStop = 1;
        pthread_join(c->th, NULL);
        c->bRunning = 0;
    }
    return (jint)c->iSample;
}

JNIEXPORT jboolean JNICALL Java_server_AudioRecorder__1init(JNIEnv *env, jclass cls, jstring sHost, jint iPort)
{
    iBasePort = iPort;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_server_AudioRecorder__1open(JNIEnv *env, jobject o, jint iChannel,
    jstring sFileName, jstring sIPAddr, jint iPort, jboolean bReadOnly, jboolean bCreate)
{
    Channel *c = &cha[iChannel];
    const char *sFile = (*env)->GetStringUTFChars(env, sFileName, NULL);
    const char *sAddr = (*env)->GetStringUTFChars(env, sIPAddr, NULL);
    struct sockaddr_in sa;
    struct timeval tv = { 0, 100000 };
    int bOk = 0;

    memset(c, 0, sizeof(*c));
    strncpy(c->sFileName, sFile, sizeof(c->sFileName) - 1);
    c->saDest.sin_family = AF_INET;
    c->saDest.sin_port = htons(iPort);
    inet_pton(AF_INET, sAddr, &c->saDest.sin_addr);
    memset(&sa, 0, sizeof(sa));
    sa.sin_family = AF_INET;
    sa.sin_port = htons(iBasePort + iChannel);
    c->iSock = socket(AF_INET, SOCK_DGRAM, 0);
    setsockopt(c->iSock, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    if (bind(c->iSock, (struct sockaddr *)&sa, sizeof(sa)) != 0)
        snprintf(sError, sizeof(sError), "cannot bind UDP port %d", iBasePort + iChannel);
    else if (bCreate && !wave_create(sFile))
        snprintf(sError, sizeof(sError), "cannot create %s", sFile);
    else if (access(sFile, R_OK) != 0)
        snprintf(sError, sizeof(sError), "cannot read %s", sFile);
    else
        bOk = c->bOpen = 1;
    if (!bOk)
        close(c->iSock);
    (*env)->ReleaseStringUTFChars(env, sFileName, sFile);
    (*env)->ReleaseStringUTFChars(env, sIPAddr, sAddr);
    return bOk ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_server_AudioRecorder__1close(JNIEnv *env, jobject o, jint iChannel)
{
    Channel *c = &cha[iChannel];
    stop_channel(c);
    if (c->bOpen)
        close(c->iSock);
    c->bOpen = 0;
}

JNIEXPORT jboolean JNICALL Java_server_AudioRecorder__1start(JNIEnv *env, jobject o, jint iChannel,
    jboolean bRecord, jint iSample)
{
    Channel *c = &cha[iChannel];
    stop_channel(c);
    if (!c->bOpen) {
        snprintf(sError, sizeof(sError), "channel %d is not open", iChannel);
        return JNI_FALSE;
    }
    c->bRecord = bRecord;
    c->iSample = iSample;
    c->bStop = 0;
    if (pthread_create(&c->th, NULL, bRecord ? record_thread : play_thread, c) != 0) {
        snprintf(sError, sizeof(sError), "cannot start channel %d", iChannel);
        return JNI_FALSE;
    }
    c->bRunning = 1;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_server_AudioRecorder__1stop(JNIEnv *env, jobject o, jint iChannel)
{
    return stop_channel(&cha[iChannel]);
}

JNIEXPORT jstring JNICALL Java_server_AudioRecorder__1getError(JNIEnv *env, jobject o)
{
    return (*env)->NewStringUTF(env, sError);
}

JNIEXPORT void JNICALL Java_server_AudioRecorder__1checkPlayCompleteLoop(JNIEnv *env, jobject o)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), "playComplete", "(I)V");
    for (;;)
        (*env)->CallVoidMethod(env, o, m, done_wait());
}
