/*
 * Stand-in for the in-game SDK's native core (libINTLCore). It does the core's small jobs for real:
 * INTLConfig's key-value store per project and INTLDNS's host lookups (queryIpByHost answers the
 * observer from a thread of its own). INTLUpdate stands for the update server, which is not
 * rebuilt: it has nothing newer than the running version, whose name it reads from the app.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved)
{
    vm = javaVm;
    return JNI_VERSION_1_6;
}

/* ---- INTLConfig: values per project and key ---- */

struct entry {
    char *project, *key, *value;
    struct entry *next;
};

static struct entry *entries;
static pthread_mutex_t config_lock = PTHREAD_MUTEX_INITIALIZER;

static struct entry *find(const char *project, const char *key)
{
    for (struct entry *e = entries; e != NULL; e = e->next) {
        if (strcmp(e->project, project) == 0 && strcmp(e->key, key) == 0) {
            return e;
        }
    }
    return NULL;
}

static void put(const char *project, const char *key, const char *value)
{
    pthread_mutex_lock(&config_lock);
    struct entry *e = find(project, key);
    if (e == NULL) {
        e = calloc(1, sizeof *e);
        e->project = strdup(project);
        e->key = strdup(key);
        e->next = entries;
        entries = e;
    } else {
        free(e->value);
    }
    e->value = strdup(value);
    pthread_mutex_unlock(&config_lock);
}

/* The value as a new Java string, or NULL when the key is not set. */
static jstring get(JNIEnv *env, jstring project, jstring key)
{
    const char *p = (*env)->GetStringUTFChars(env, project, NULL);
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    pthread_mutex_lock(&config_lock);
    struct entry *e = find(p, k);
    jstring value = e != NULL ? (*env)->NewStringUTF(env, e->value) : NULL;
    pthread_mutex_unlock(&config_lock);
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, project, p);
    return value;
}

static jobject call(JNIEnv *env, jobject target, const char *cls, const char *name, const char *sig)
{
    jclass type = (*env)->FindClass(env, cls);
    return (*env)->CallObjectMethod(env, target, (*env)->GetMethodID(env, type, name, sig));
}

JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_config_INTLConfig_setConfig(JNIEnv *env, jclass cls, jobject config, jstring project)
{
    if (config == NULL || project == NULL) {
        return JNI_FALSE;
    }
    const char *p = (*env)->GetStringUTFChars(env, project, NULL);
    jobject entrySet = call(env, config, "java/util/Map", "entrySet", "()Ljava/util/Set;");
    jobject iterator = call(env, entrySet, "java/util/Set", "iterator", "()Ljava/util/Iterator;");
    jclass iteratorType = (*env)->FindClass(env, "java/util/Iterator");
    jmethodID hasNext = (*env)->GetMethodID(env, iteratorType, "hasNext", "()Z");
    while ((*env)->CallBooleanMethod(env, iterator, hasNext)) {
        jobject item = call(env, iterator, "java/util/Iterator", "next", "()Ljava/lang/Object;");
        jstring key = call(env, item, "java/util/Map$Entry", "getKey", "()Ljava/lang/Object;");
        jstring value = call(env, item, "java/util/Map$Entry", "getValue", "()Ljava/lang/Object;");
        if (key != NULL && value != NULL) {
            const char *k = (*env)->GetStringUTFChars(env, key, NULL);
            const char *v = (*env)->GetStringUTFChars(env, value, NULL);
            put(p, k, v);
            (*env)->ReleaseStringUTFChars(env, value, v);
            (*env)->ReleaseStringUTFChars(env, key, k);
        }
        (*env)->DeleteLocalRef(env, item);
        (*env)->DeleteLocalRef(env, key);
        (*env)->DeleteLocalRef(env, value);
    }
    (*env)->ReleaseStringUTFChars(env, project, p);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_config_INTLConfig_getConfig(JNIEnv *env, jclass cls, jstring key, jstring defaultValue, jstring project)
{
    jstring value = get(env, project, key);
    return value != NULL ? value : defaultValue;
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_config_INTLConfig_getString(JNIEnv *env, jclass cls, jstring key, jstring defaultValue, jstring project)
{
    return Java_com_fenvitix_api_config_INTLConfig_getConfig(env, cls, key, defaultValue, project);
}

/* "1" and "true" are true, "0" and "false" false (either case); anything else is the default. */
JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_config_INTLConfig_getBool(JNIEnv *env, jclass cls, jstring key, jboolean defaultValue, jstring project)
{
    jstring value = get(env, project, key);
    if (value == NULL) {
        return defaultValue;
    }
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    jboolean result = defaultValue;
    if (strcmp(v, "1") == 0 || strcasecmp(v, "true") == 0) {
        result = JNI_TRUE;
    } else if (strcmp(v, "0") == 0 || strcasecmp(v, "false") == 0) {
        result = JNI_FALSE;
    }
    (*env)->ReleaseStringUTFChars(env, value, v);
    return result;
}

/* ---- INTLDNS ---- */

static jobject dns_observer;
static jmethodID dns_notify;

/* The host's first IPv4 address, else its first address; "" when it has none. */
static void resolve(const char *host, char *ip, size_t size)
{
    struct addrinfo hints = {0}, *found = NULL;
    ip[0] = '\0';
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, NULL, &hints, &found) != 0) {
        return;
    }
    struct addrinfo *pick = found;
    for (struct addrinfo *a = found; a != NULL; a = a->ai_next) {
        if (a->ai_family == AF_INET) {
            pick = a;
            break;
        }
    }
    if (pick->ai_family == AF_INET) {
        inet_ntop(AF_INET, &((struct sockaddr_in *) pick->ai_addr)->sin_addr, ip, size);
    } else if (pick->ai_family == AF_INET6) {
        inet_ntop(AF_INET6, &((struct sockaddr_in6 *) pick->ai_addr)->sin6_addr, ip, size);
    }
    freeaddrinfo(found);
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_dns_INTLDNS_setDNSObserver(JNIEnv *env, jclass cls, jobject observer)
{
    if (dns_observer != NULL) {
        (*env)->DeleteGlobalRef(env, dns_observer);
        dns_observer = NULL;
    }
    if (observer != NULL) {
        dns_notify = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, observer), "OnQueryIpByHostNotify",
                                         "(Ljava/lang/String;Ljava/lang/String;)V");
        dns_observer = (*env)->NewGlobalRef(env, observer);
    }
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_dns_INTLDNS_getIpByHost(JNIEnv *env, jclass cls, jstring host)
{
    char ip[INET6_ADDRSTRLEN];
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    resolve(h, ip, sizeof ip);
    (*env)->ReleaseStringUTFChars(env, host, h);
    return (*env)->NewStringUTF(env, ip);
}

static void *query(void *arg)
{
    char *host = arg, ip[INET6_ADDRSTRLEN];
    JNIEnv *env;
    resolve(host, ip, sizeof ip);
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) == JNI_OK) {
        if (dns_observer != NULL) {
            (*env)->CallVoidMethod(env, dns_observer, dns_notify, (*env)->NewStringUTF(env, host), (*env)->NewStringUTF(env, ip));
        }
        (*vm)->DetachCurrentThread(vm);
    }
    free(host);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_fenvitix_api_dns_INTLDNS_queryIpByHost(JNIEnv *env, jclass cls, jstring host)
{
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    pthread_t thread;
    if (pthread_create(&thread, NULL, query, strdup(h)) == 0) {
        pthread_detach(thread);
    }
    (*env)->ReleaseStringUTFChars(env, host, h);
}

/* ---- INTLUpdate: the update server stand-in ---- */

static jobject update_observer;

JNIEXPORT void JNICALL Java_com_fenvitix_api_update_INTLUpdate_setUpdateObserver(JNIEnv *env, jclass cls, jobject observer)
{
    if (update_observer != NULL) {
        (*env)->DeleteGlobalRef(env, update_observer);
    }
    update_observer = observer != NULL ? (*env)->NewGlobalRef(env, observer) : NULL;
}

/* The server has nothing newer: the observer is told the update ended (1003) with no new version. */
JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_update_INTLUpdate_startUpdate(JNIEnv *env, jclass cls, jint type, jint mode, jstring sid, jstring gameDefined)
{
    if (update_observer == NULL) {
        return JNI_FALSE;
    }
    jclass resultType = (*env)->FindClass(env, "com/fenvitix/api/INTLResult");
    jobject result = (*env)->NewObject(env, resultType, (*env)->GetMethodID(env, resultType, "<init>", "(II)V"), 1003, 0);
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, resultType, "ret_msg_", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, "no new version"));
    jmethodID notify = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, update_observer), "OnUpdateResultNotify",
                                           "(Lcom/fenvitix/api/INTLResult;)V");
    (*env)->CallVoidMethod(env, update_observer, notify, result);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_update_INTLUpdate_continueUpdate(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_fenvitix_api_update_INTLUpdate_stopUpdate(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

/* The running app's version name, from the package manager of the SDK's activity ("" before init). */
JNIEXPORT jstring JNICALL Java_com_fenvitix_api_update_INTLUpdate_getCurrentAppVersion(JNIEnv *env, jclass cls)
{
    jclass sdk = (*env)->FindClass(env, "com/fenvitix/api/INTLSDK");
    jobject activity = (*env)->CallStaticObjectMethod(env, sdk,
            (*env)->GetStaticMethodID(env, sdk, "getActivity", "()Landroid/app/Activity;"));
    if (activity == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    jclass context = (*env)->FindClass(env, "android/content/Context");
    jobject manager = (*env)->CallObjectMethod(env, activity,
            (*env)->GetMethodID(env, context, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->CallObjectMethod(env, activity,
            (*env)->GetMethodID(env, context, "getPackageName", "()Ljava/lang/String;"));
    jobject info = (*env)->CallObjectMethod(env, manager,
            (*env)->GetMethodID(env, (*env)->FindClass(env, "android/content/pm/PackageManager"), "getPackageInfo",
                                "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), name, 0);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return (*env)->NewStringUTF(env, "");
    }
    return (*env)->GetObjectField(env, info, (*env)->GetFieldID(env, (*env)->FindClass(env, "android/content/pm/PackageInfo"),
                                                                "versionName", "Ljava/lang/String;"));
}

JNIEXPORT jstring JNICALL Java_com_fenvitix_api_update_INTLUpdate_getCurrentResourceVersion(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "0");
}
