/* Shared by the native stand-ins audiorecorder.c and audioserver.c: wave files, mu-law,
 * paced playback and the queue of finished playbacks. */
#ifndef WAVIO_H
#define WAVIO_H

#include <stdio.h>
#include <netinet/in.h>

#define SAMPLES_PER_SEC 8000
#define SAMPLES_PER_PACKET 160          /* 20 ms of 8 kHz audio a datagram */

typedef struct {
    FILE *f;
    int iFormat;                        /* 1 = 16-bit linear PCM, 7 = 8-bit mu-law */
    long iDataStart;                    /* file offset of the first sample */
    long cSamples;
} WaveFile;

int wave_open_read(WaveFile *w, const char *sFileName);
int wave_read(WaveFile *w, long iSample, short *pSamples, int cMax);
int wave_create(const char *sFileName);
int wave_write(const char *sFileName, long iSample, const short *pSamples, int c);
void wave_close(WaveFile *w);

int play_wave(int iSock, const struct sockaddr_in *psaDest, const char *sFileName, long *piSample,
    volatile int *pbStop);
void done_post(int iChannel);
int done_wait(void);

unsigned char mulaw_encode(int iSample);
int mulaw_decode(unsigned char c);

#endif
