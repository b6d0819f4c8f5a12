/* Shared by the native stand-ins audiorecorder.c and audioserver.c: RIFF wave files
 * (16-bit linear PCM or 8-bit mu-law, 8 kHz mono), G.711 mu-law as server/MuLaw.java,
 * paced playback and the queue of finished playbacks. */
#include <pthread.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include "wavio.h"

static long read_le(const unsigned char *p, int n)
{
    long v = 0;
    for (int i = n - 1; i >= 0; i--)
        v = (v << 8) | p[i];
    return v;
}

static void write_le(unsigned char *p, long v, int n)
{
    for (int i = 0; i < n; i++, v >>= 8)
        p[i] = (unsigned char)(v & 0xFF);
}

int wave_open_read(WaveFile *w, const char *sFileName)
{
    unsigned char by[12], hdr[8], fmt[16];
    memset(w, 0, sizeof(*w));
    if ((w->f = fopen(sFileName, "rb")) == NULL)
        return 0;
    if (fread(by, 1, 12, w->f) != 12 || memcmp(by, "RIFF", 4) || memcmp(by + 8, "WAVE", 4))
        goto bad;
    w->iFormat = 1;
    while (fread(hdr, 1, 8, w->f) == 8) {
        long cBytes = read_le(hdr + 4, 4);
        if (!memcmp(hdr, "fmt ", 4)) {
            if (cBytes < 16 || fread(fmt, 1, 16, w->f) != 16)
                goto bad;
            w->iFormat = (int)read_le(fmt, 2);
            fseek(w->f, cBytes - 16 + (cBytes & 1), SEEK_CUR);
        } else if (!memcmp(hdr, "data", 4)) {
            w->iDataStart = ftell(w->f);
            w->cSamples = w->iFormat == 7 ? cBytes : cBytes / 2;
            return w->iFormat == 1 || w->iFormat == 7;
        } else {
            fseek(w->f, cBytes + (cBytes & 1), SEEK_CUR);
        }
    }
bad:
    fclose(w->f);
    w->f = NULL;
    return 0;
}

/* Reads up to cMax samples from iSample on as 16-bit linear; returns the count read. */
int wave_read(WaveFile *w, long iSample, short *pSamples, int cMax)
{
    unsigned char by[2 * SAMPLES_PER_PACKET * 4];
    int cBytesPer = w->iFormat == 7 ? 1 : 2;
    if (iSample >= w->cSamples)
        return 0;
    if (cMax > w->cSamples - iSample)
        cMax = (int)(w->cSamples - iSample);
    if (cMax * cBytesPer > (int)sizeof(by))
        cMax = sizeof(by) / cBytesPer;
    fseek(w->f, w->iDataStart + iSample * cBytesPer, SEEK_SET);
    int c = (int)fread(by, cBytesPer, cMax, w->f);
    for (int i = 0; i < c; i++)
        pSamples[i] = cBytesPer == 1 ? (short)mulaw_decode(by[i]) : (short)read_le(by + 2 * i, 2);
    return c;
}

void wave_close(WaveFile *w)
{
    if (w->f)
        fclose(w->f);
    w->f = NULL;
}

static void make_header(unsigned char *h, long cDataBytes)
{
    memcpy(h, "RIFF", 4); write_le(h + 4, 36 + cDataBytes, 4); memcpy(h + 8, "WAVEfmt ", 8);
    write_le(h + 16, 16, 4); write_le(h + 20, 1, 2); write_le(h + 22, 1, 2);
    write_le(h + 24, SAMPLES_PER_SEC, 4); write_le(h + 28, SAMPLES_PER_SEC * 2, 4);
    write_le(h + 32, 2, 2); write_le(h + 34, 16, 2);
    memcpy(h + 36, "data", 4); write_le(h + 40, cDataBytes, 4);
}

/* Creates an empty 8 kHz 16-bit mono RIFF file. */
int wave_create(const char *sFileName)
{
    unsigned char h[44];
    FILE *f = fopen(sFileName, "wb");
    if (f == NULL)
        return 0;
    make_header(h, 0);
    fwrite(h, 1, 44, f);
    fclose(f);
    return 1;
}

/* Writes c samples at iSample of a file made by wave_create, keeping the header's sizes right. */
int wave_write(const char *sFileName, long iSample, const short *pSamples, int c)
{
    unsigned char h[44], by[2];
    FILE *f = fopen(sFileName, "r+b");
    if (f == NULL && !wave_create(sFileName))
        return 0;
    if (f == NULL && (f = fopen(sFileName, "r+b")) == NULL)
        return 0;
    fseek(f, 44 + iSample * 2, SEEK_SET);
    for (int i = 0; i < c; i++) {
        write_le(by, pSamples[i], 2);
        fwrite(by, 1, 2, f);
    }
    fseek(f, 0, SEEK_END);
    make_header(h, ftell(f) - 44);
    fseek(f, 0, SEEK_SET);
    fwrite(h, 1, 44, f);
    fclose(f);
    return 1;
}

/* Sends a wave file from *piSample on as mu-law packets of 20 ms, in real time, to the
 * address given (or down a connected socket when psaDest is NULL), until its end or *pbStop.
 * Returns 1 when the whole file was played. */
int play_wave(int iSock, const struct sockaddr_in *psaDest, const char *sFileName, long *piSample,
    volatile int *pbStop)
{
    WaveFile w;
    short iSamples[SAMPLES_PER_PACKET];
    unsigned char by[SAMPLES_PER_PACKET];
    int n;
    if (!wave_open_read(&w, sFileName))
        return 0;
    while (!*pbStop && (n = wave_read(&w, *piSample, iSamples, SAMPLES_PER_PACKET)) > 0) {
        for (int i = 0; i < n; i++)
            by[i] = mulaw_encode(iSamples[i]);
        if (psaDest != NULL)
            sendto(iSock, by, n, 0, (const struct sockaddr *)psaDest, sizeof(*psaDest));
        else if (send(iSock, by, n, MSG_NOSIGNAL) != n)
            break;
        *piSample += n;
        usleep(n * 1000000 / SAMPLES_PER_SEC);
    }
    wave_close(&w);
    return !*pbStop && *piSample >= w.cSamples;
}

#define MAX_DONE 128
static int bDone[MAX_DONE];
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;

/* Marks a channel's playback finished, for done_wait. */
void done_post(int iChannel)
{
    pthread_mutex_lock(&mu);
    bDone[iChannel] = 1;
    pthread_cond_signal(&cv);
    pthread_mutex_unlock(&mu);
}

/* Waits for a finished playback and returns its channel. */
int done_wait(void)
{
    int iChannel = -1;
    pthread_mutex_lock(&mu);
    while (iChannel == -1) {
        for (int i = 0; i < MAX_DONE && iChannel == -1; i++)
            if (bDone[i]) {
                bDone[i] = 0;
                iChannel = i;
            }
        if (iChannel == -1)
            pthread_cond_wait(&cv, &mu);
    }
    pthread_mutex_unlock(&mu);
    return iChannel;
}

unsigned char mulaw_encode(int iSample)
{
    static const int iSegmentEnd[8] = { 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF };
    int iMask, iSegment;
    if (iSample < 0) {
        iSample = 0x84 - iSample;
        iMask = 0x7F;
    } else {
        iSample += 0x84;
        iMask = 0xFF;
    }
    for (iSegment = 0; iSegment < 8; iSegment++)
        if (iSample <= iSegmentEnd[iSegment])
            break;
    if (iSegment == 8)
        return (unsigned char)(0x7F ^ iMask);
    return (unsigned char)(((iSegment << 4) | ((iSample >> (iSegment + 3)) & 0xF)) ^ iMask);
}

int mulaw_decode(unsigned char c)
{
    int i = ~c;
    int t = ((i & 0xF) << 3) + 0x84;
    t <<= (i & 0x70) >> 4;
    return (i & 0x80) ? (0x84 - t) : (t - 0x84);
}
