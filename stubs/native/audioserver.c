/* Stand-in for audioserver.dll, the native half of server.AudioServer (JNI).
 * _startPlay sends a wave file's audio to an address and port as mu-law UDP datagrams of
 * 20 ms, paced in real time; the TCP calls do the same down a connection opened with
 * _establishTCPConnection, or send mu-law silence until _endTCPSilencePlay. Each prompt played
 * to its end is reported through AudioServer.promptPlayed(int) from _checkPromptPlayedLoop. */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include "wavio.h"

#define MAX_CHANNELS 100

typedef struct {
    int iUDPSock, iTCPSock;
    int bUDP, bSilence;
    struct sockaddr_in saDest;
    char sFileName[1024];
    long iSample;
    pthread_t th;
    volatile int bRunning, bStop;
} Channel;

static Channel cha[MAX_CHANNELS];
static int iUDPSock = -1;

static void *play_thread(void *pv)
{
    Channel *c = pv;
    unsigned char by[SAMPLES_PER_PACKET];
    if (c->bSilence) {
        memset(by, 0xFF, sizeof(by));
        while (!c->bStop && send(c->iTCPSock, by, sizeof(by), MSG_NOSIGNAL) == sizeof(by))
            usleep(SAMPLES_PER_PACKET * 1000000 / SAMPLES_PER_SEC);
    } else if (play_wave(c->bUDP ? iUDPSock : c->iTCPSock, c->bUDP ? &c->saDest : NULL,
                         c->sFileName, &c->iSample, &c->bStop)) {
        done_post(c - cha);
    }
    return NULL;
}

static void end_play(Channel *c)
{
    if (c->bRunning) {
        c->bStop = 1;
        pthread_join(c->th, NULL);
        c->bRunning = 0;
    }
}

static jboolean start_play(JNIEnv *env, Channel *c, jstring sFileName, int bUDP, int bSilence)
{
    end_play(c);
    if (sFileName != NULL) {
        const char *sFile = (*env)->GetStringUTFChars(env, sFileName, NULL);
        strncpy(c->sFileName, sFile, sizeof(c->sFileName) - 1);
        (*env)->ReleaseStringUTFChars(env, sFileName, sFile);
    }
    c->bUDP = bUDP;
    c->bSilence = bSilence;
    c->iSample = 0;
    c->bStop = 0;
    if ((!bUDP && c->iTCPSock < 0) || pthread_create(&c->th, NULL, play_thread, c) != 0)
        return JNI_FALSE;
    c->bRunning = 1;
    return JNI_TRUE;
}

static int set_addr(JNIEnv *env, struct sockaddr_in *sa, jstring sIPAddr, jint iPort)
{
    const char *sAddr = (*env)->GetStringUTFChars(env, sIPAddr, NULL);
    int bOk;
    memset(sa, 0, sizeof(*sa));
    sa->sin_family = AF_INET;
    sa->sin_port = htons(iPort);
    bOk = inet_pton(AF_INET, sAddr, &sa->sin_addr) == 1;
    (*env)->ReleaseStringUTFChars(env, sIPAddr, sAddr);
    return bOk;
}

JNIEXPORT jboolean JNICALL Java_server_AudioServer__1init(JNIEnv *env, jclass cls, jstring sLocalIPAddr)
{
    for (int i = 0; i < MAX_CHANNELS; i++)
        cha[i].iTCPSock = -1;
    iUDPSock = socket(AF_INET, SOCK_DGRAM, 0);
    return iUDPSock >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_server_AudioServer__1establishTCPConnection(JNIEnv *env, jobject o,
    jint iChannel, jstring sIPAddr, jint iPort)
{
    Channel *c = &cha[iChannel];
    struct sockaddr_in sa;
    if (!set_addr(env, &sa, sIPAddr, iPort))
        return JNI_FALSE;
    c->iTCPSock = socket(AF_INET, SOCK_STREAM, 0);
    if (connect(c->iTCPSock, (struct sockaddr *)&sa, sizeof(sa)) != 0) {
        close(c->iTCPSock);
        c->iTCPSock = -1;
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_server_AudioServer__1startTCPSilencePlay(JNIEnv *env, jobject o, jint iChannel)
{
    return start_play(env, &cha[iChannel], NULL, 0, 1);
}

JNIEXPORT jboolean JNICALL Java_server_AudioServer__1startPlay(JNIEnv *env, jobject o, jint iChannel,
    jstring sFileName, jstring sIPAddr, jint iPort)
{
    if (!set_addr(env, &cha[iChannel].saDest, sIPAddr, iPort))
        return JNI_FALSE;
    return start_play(env, &cha[iChannel], sFileName, 1, 0);
}

JNIEXPORT jboolean JNICALL Java_server_AudioServer__1startTCPPlay(JNIEnv *env, jobject o, jint iChannel,
    jstring sFileName)
{
    return start_play(env, &cha[iChannel], sFileName, 0, 0);
}

JNIEXPORT void JNICALL Java_server_AudioServer__1endPlay(JNIEnv *env, jobject o, jint iChannel)
{
    end_play(&cha[iChannel]);
}

JNIEXPORT void JNICALL Java_server_AudioServer__1endTCPSilencePlay(JNIEnv *env, jobject o, jint iChannel)
{
    end_play(&cha[iChannel]);
}

JNIEXPORT void JNICALL Java_server_AudioServer__1closeTCPConnection(JNIEnv *env, jobject o, jint iChannel)
{
    Channel *c = &cha[iChannel];
    end_play(c);
    if (c->iTCPSock >= 0)
        close(c->iTCPSock);
    c->iTCPSock = -1;
}

JNIEXPORT void JNICALL Java_server_AudioServer__1checkPromptPlayedLoop(JNIEnv *env, jobject o)
{
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), "promptPlayed", "(I)V");
    for (;;)
        (*env)->CallVoidMethod(env, o, m, done_wait());
}
