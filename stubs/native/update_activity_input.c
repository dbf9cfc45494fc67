/*
 * Stand-in for the game's native input core (libupdate_activity_input). The note judging is not
 * rebuilt: each touch-down queues a sound event that plays sound 1 (event 101) and each touch-up
 * one that stops it (event 100), with the note id of the touching pointer plus one.
 * GetSoundEvent takes the oldest event (0 when none) and GetSoundNoteId answers its note id.
 */
#include <jni.h>
#include <pthread.h>

#define QUEUE_SIZE 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int events[QUEUE_SIZE];
static int notes[QUEUE_SIZE];
static int head, count, last_note;

static void push(int event, int note)
{
    pthread_mutex_lock(&lock);
    if (count < QUEUE_SIZE) {
        events[(head + count) % QUEUE_SIZE] = event;
        notes[(head + count) % QUEUE_SIZE] = note;
        count++;
    }
    pthread_mutex_unlock(&lock);
}

/* action: 1 down, 2 up, 3 move, 4 pointer down, 5 pointer up */
JNIEXPORT void JNICALL Java_com_tencent_dressup_CTouchMsgToNative_AddTouchData(JNIEnv *env, jclass cls, jint action, jint x, jint y, jint pointid)
{
    if (action == 1 || action == 4) {
        push(101, pointid + 1);
    } else if (action == 2 || action == 5) {
        push(100, pointid + 1);
    }
}

JNIEXPORT jint JNICALL Java_com_tencent_dressup_CTouchMsgToNative_GetSoundEvent(JNIEnv *env, jclass cls)
{
    int event = 0;
    pthread_mutex_lock(&lock);
    last_note = 0;
    if (count > 0) {
        event = events[head];
        last_note = notes[head];
        head = (head + 1) % QUEUE_SIZE;
        count--;
    }
    pthread_mutex_unlock(&lock);
    return event;
}

JNIEXPORT jint JNICALL Java_com_tencent_dressup_CTouchMsgToNative_GetSoundNoteId(JNIEnv *env, jclass cls)
{
    return last_note;
}
