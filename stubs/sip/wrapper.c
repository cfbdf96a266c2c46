/*
 * A stand-in for the native SIP library "wrapper" (the SIP stack behind com.solralix.sip.SofiaSigNDK),
 * with only the native methods SofiaSigNDK declares. A SIP stack and its server are not rebuilt:
 * this plain JNI library plays both and answers through com.solralix.sip.SofiaCallback, on its own
 * thread, as the real layer does:
 *   register          -> onRegisterCallbackFromSofia(200) (403 without a user name)
 *   reRegister, reregisterToServer -> onRegisterCallbackFromSofia(200) for the account registered before
 *   unregister        -> onUnRegisterCallbackFromSofia(200)
 *   call              -> onOutgoingResponseCallbackFromSofia(180), then (200), onHandShakingCallFromSofia
 *                        with the callee's answer SDP, onCallStateActiveFromSofia;
 *                        onOutgoingResponseCallbackFromSofia(503) when no account is registered
 *   acceptSofiaCallFromJava -> onCallStateActiveFromSofia
 *   reInvite          -> onHandShakingCallFromSofia with the answer SDP, onCallStateActiveFromSofia
 *   disconnectCall    -> onCallDisconnectFromSofia (when a call is up; pending answers are dropped)
 *   sendMessageToC, appSleepModeEnabled, videoCallEnabled -> accepted, nothing comes back
 *   isSIPAvaialble    -> 1 once registered, else 0
 * The callee's answer mirrors the offer: a=setup:actpass becomes a=setup:active and a one-way
 * direction is turned round. Incoming calls come from the server side: tests call
 * SofiaCallback.onIncomingCallFromSofia from Java.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libwrapper.so wrapper.c -lpthread
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

enum event_kind { EV_REGISTER, EV_UNREGISTER, EV_OUTGOING_RESPONSE, EV_HANDSHAKE, EV_CALL_ACTIVE, EV_DISCONNECT };
enum call_state { CALL_IDLE, CALL_SETUP, CALL_ACTIVE };

struct event {
    int kind;
    int code;
    char *text;       /* SDP for EV_HANDSHAKE */
    long call;        /* the call an answer belongs to (0: none) */
    long long due_ms; /* when the "server" answers */
    struct event *next;
};

static JavaVM *jvm;
static jobject callback_loader; /* SofiaCallback's class loader, for the worker thread */
static jobject callback;        /* one SofiaCallback instance */
static jmethodID on_register, on_unregister, on_outgoing_response, on_handshake, on_call_active, on_disconnect;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queued = PTHREAD_COND_INITIALIZER;
static struct event *head, *tail;
static int worker_started;

static char *account_user;   /* the last account the registrar accepted */
static int registered;
static int call_state = CALL_IDLE;
static long call_id;         /* bumped per call and on hang-up, so stale answers are dropped */
static int sleep_mode, video_call;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static char *copy_string(JNIEnv *env, jstring s) {
    const char *chars;
    char *copy;
    if (s == NULL) {
        return strdup("");
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars != NULL ? chars : "");
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return copy;
}

/* The answer of the called side: the offer with its roles turned round. */
static char *mirror_answer(const char *offer) {
    size_t size = 2 * strlen(offer) + 64; /* room for CRLF after bare LF lines */
    char *answer = malloc(size);
    const char *line = offer;
    size_t used = 0;
    answer[0] = '\0';
    while (*line != '\0') {
        const char *end = strchr(line, '\n');
        size_t len = end != NULL ? (size_t) (end - line) : strlen(line);
        const char *out = NULL;
        size_t out_len;
        if (len > 0 && line[len - 1] == '\r') {
            len--;
        }
        if (len == 0) {
            out = NULL;
        } else if (strncmp(line, "o=", 2) == 0) {
            out = "o=- 1 1 IN IP4 127.0.0.1";
        } else if (len == 15 && strncmp(line, "a=setup:actpass", 15) == 0) {
            out = "a=setup:active";
        } else if (len == 10 && strncmp(line, "a=sendonly", 10) == 0) {
            out = "a=recvonly";
        } else if (len == 10 && strncmp(line, "a=recvonly", 10) == 0) {
            out = "a=sendonly";
        }
        if (len > 0) {
            out_len = out != NULL ? strlen(out) : len;
            memcpy(answer + used, out != NULL ? out : line, out_len);
            used += out_len;
            memcpy(answer + used, "\r\n", 2);
            used += 2;
            answer[used] = '\0';
        }
        if (end == NULL) {
            break;
        }
        line = end + 1;
    }
    return answer;
}

static void attach_worker(JNIEnv *env) {
    /* Java code called back from here sees the app's classes, as on its own threads */
    jclass thread_class = (*env)->FindClass(env, "java/lang/Thread");
    jmethodID current = (*env)->GetStaticMethodID(env, thread_class, "currentThread", "()Ljava/lang/Thread;");
    jmethodID set_loader = (*env)->GetMethodID(env, thread_class, "setContextClassLoader", "(Ljava/lang/ClassLoader;)V");
    jobject thread = (*env)->CallStaticObjectMethod(env, thread_class, current);
    (*env)->CallVoidMethod(env, thread, set_loader, callback_loader);
    (*env)->DeleteLocalRef(env, thread);
    (*env)->DeleteLocalRef(env, thread_class);
}

/* The worker: takes the answers in order, waits until each is due, updates the state, calls back. */
static void *worker(void *unused) {
    JNIEnv *env;
    JavaVMAttachArgs args;
    (void) unused;
    args.version = JNI_VERSION_1_6;
    args.name = "sofia-sip";
    args.group = NULL;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, &args) != JNI_OK) {
        fprintf(stderr, "wrapper: cannot attach the SIP thread\n");
        return NULL;
    }
    attach_worker(env);
    for (;;) {
        struct event *ev;
        int deliver = 1;
        pthread_mutex_lock(&lock);
        for (;;) {
            long long wait;
            if (head == NULL) {
                pthread_cond_wait(&queued, &lock);
                continue;
            }
            wait = head->due_ms - now_ms();
            if (wait <= 0) {
                break;
            }
            {
                struct timespec until;
                long long due = head->due_ms;
                until.tv_sec = due / 1000;
                until.tv_nsec = (due % 1000) * 1000000;
                pthread_cond_timedwait(&queued, &lock, &until);
            }
        }
        ev = head;
        head = ev->next;
        if (head == NULL) {
            tail = NULL;
        }
        switch (ev->kind) {
            case EV_REGISTER:
                registered = ev->code == 200;
                break;
            case EV_UNREGISTER:
                registered = 0;
                break;
            case EV_OUTGOING_RESPONSE:
            case EV_HANDSHAKE:
                deliver = ev->call == call_id;
                break;
            case EV_CALL_ACTIVE:
                deliver = ev->call == call_id;
                if (deliver) {
                    call_state = CALL_ACTIVE;
                }
                break;
            default:
                break;
        }
        pthread_mutex_unlock(&lock);

        if (deliver) {
            jstring text;
            switch (ev->kind) {
                case EV_REGISTER:
                    (*env)->CallVoidMethod(env, callback, on_register, (jint) ev->code);
                    break;
                case EV_UNREGISTER:
                    (*env)->CallVoidMethod(env, callback, on_unregister, (jint) ev->code);
                    break;
                case EV_OUTGOING_RESPONSE:
                    (*env)->CallVoidMethod(env, callback, on_outgoing_response, (jint) ev->code);
                    break;
                case EV_HANDSHAKE:
                    text = (*env)->NewStringUTF(env, ev->text);
                    (*env)->CallVoidMethod(env, callback, on_handshake, text);
                    (*env)->DeleteLocalRef(env, text);
                    break;
                case EV_CALL_ACTIVE:
                    (*env)->CallVoidMethod(env, callback, on_call_active);
                    break;
                case EV_DISCONNECT:
                    (*env)->CallVoidMethod(env, callback, on_disconnect);
                    break;
            }
            if ((*env)->ExceptionCheck(env)) {
                /* a listener threw: report it and carry on, as a stack's own thread would */
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
        }
        free(ev->text);
        free(ev);
    }
    return NULL;
}

/* Queues an answer delay_ms after the previous one; the caller holds the lock. */
static void enqueue(int kind, int code, const char *text, long call, int delay_ms) {
    struct event *ev = calloc(1, sizeof(struct event));
    long long base = now_ms();
    if (tail != NULL && tail->due_ms > base) {
        base = tail->due_ms;
    }
    ev->kind = kind;
    ev->code = code;
    ev->text = text != NULL ? strdup(text) : NULL;
    ev->call = call;
    ev->due_ms = base + delay_ms;
    if (tail == NULL) {
        head = tail = ev;
    } else {
        tail->next = ev;
        tail = ev;
    }
    if (!worker_started) {
        pthread_t thread;
        worker_started = 1;
        pthread_create(&thread, NULL, worker, NULL);
        pthread_detach(thread);
    }
    pthread_cond_signal(&queued);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    jclass callback_class, class_class;
    jmethodID init, get_loader;
    jobject loader, instance;
    (void) reserved;
    jvm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    /* found here, through the loader of the class that loads this library; the SIP thread cannot */
    callback_class = (*env)->FindClass(env, "com/solralix/sip/SofiaCallback");
    if (callback_class == NULL) {
        return JNI_ERR;
    }
    init = (*env)->GetMethodID(env, callback_class, "<init>", "()V");
    on_register = (*env)->GetMethodID(env, callback_class, "onRegisterCallbackFromSofia", "(I)V");
    on_unregister = (*env)->GetMethodID(env, callback_class, "onUnRegisterCallbackFromSofia", "(I)V");
    on_outgoing_response = (*env)->GetMethodID(env, callback_class, "onOutgoingResponseCallbackFromSofia", "(I)V");
    on_handshake = (*env)->GetMethodID(env, callback_class, "onHandShakingCallFromSofia", "(Ljava/lang/String;)V");
    on_call_active = (*env)->GetMethodID(env, callback_class, "onCallStateActiveFromSofia", "()V");
    on_disconnect = (*env)->GetMethodID(env, callback_class, "onCallDisconnectFromSofia", "()V");
    if (init == NULL || on_register == NULL || on_unregister == NULL || on_outgoing_response == NULL
            || on_handshake == NULL || on_call_active == NULL || on_disconnect == NULL) {
        return JNI_ERR;
    }
    instance = (*env)->NewObject(env, callback_class, init);
    if (instance == NULL) {
        return JNI_ERR;
    }
    callback = (*env)->NewGlobalRef(env, instance);
    class_class = (*env)->FindClass(env, "java/lang/Class");
    get_loader = (*env)->GetMethodID(env, class_class, "getClassLoader", "()Ljava/lang/ClassLoader;");
    loader = (*env)->CallObjectMethod(env, callback_class, get_loader);
    callback_loader = loader != NULL ? (*env)->NewGlobalRef(env, loader) : NULL;
    return JNI_VERSION_1_6;
}

/* REGISTER: the registrar keeps no user list; it takes any account with a user name. */
JNIEXPORT jint JNICALL Java_com_solralix_sip_SofiaSigNDK_register(JNIEnv *env, jobject self, jstring caller_id,
        jstring username, jstring password, jstring domain, jstring transport) {
    char *user = copy_string(env, username);
    (void) self; (void) caller_id; (void) password; (void) domain; (void) transport;
    pthread_mutex_lock(&lock);
    if (user[0] != '\0') {
        free(account_user);
        account_user = user;
        enqueue(EV_REGISTER, 200, NULL, 0, 100);
    } else {
        free(user);
        enqueue(EV_REGISTER, 403, NULL, 0, 100);
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* A refreshing REGISTER for the account registered before; without one there is nothing to refresh. */
static void refresh_registration(void) {
    pthread_mutex_lock(&lock);
    if (account_user != NULL) {
        enqueue(EV_REGISTER, 200, NULL, 0, 100);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_reregisterToServer(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    refresh_registration();
}

JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_reRegister(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    refresh_registration();
}

JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_unregister(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    free(account_user);
    account_user = NULL;
    enqueue(EV_UNREGISTER, 200, NULL, 0, 100);
    pthread_mutex_unlock(&lock);
}

/*
 * INVITE to number with the offer SDP (MediaClient passes the number, its SDP, "pstn"/"nopstn" and
 * the domain). The callee rings, answers with 200 and its SDP, and the call becomes active.
 */
JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_call(JNIEnv *env, jobject self, jstring number,
        jstring sdp, jstring route, jstring domain) {
    char *offer = copy_string(env, sdp);
    (void) self; (void) number; (void) route; (void) domain;
    pthread_mutex_lock(&lock);
    call_id++;
    if (!registered) {
        call_state = CALL_IDLE;
        enqueue(EV_OUTGOING_RESPONSE, 503, NULL, call_id, 100);
    } else {
        char *answer = mirror_answer(offer);
        call_state = CALL_SETUP;
        enqueue(EV_OUTGOING_RESPONSE, 180, NULL, call_id, 200);
        enqueue(EV_OUTGOING_RESPONSE, 200, NULL, call_id, 1000);
        enqueue(EV_HANDSHAKE, 0, answer, call_id, 0);
        enqueue(EV_CALL_ACTIVE, 0, NULL, call_id, 0);
        free(answer);
    }
    pthread_mutex_unlock(&lock);
    free(offer);
}

/* 200 OK to the incoming call, with the answer SDP; the caller's ACK makes it active. */
JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_acceptSofiaCallFromJava(JNIEnv *env, jobject self,
        jstring answer_sdp) {
    (void) env; (void) self; (void) answer_sdp;
    pthread_mutex_lock(&lock);
    call_id++;
    call_state = CALL_SETUP;
    enqueue(EV_CALL_ACTIVE, 0, NULL, call_id, 50);
    pthread_mutex_unlock(&lock);
}

/* Drops the answers still queued for the call; the caller holds the lock. */
static void drop_call_events(long call) {
    struct event **link = &head;
    tail = NULL;
    while (*link != NULL) {
        struct event *ev = *link;
        if (ev->call == call) {
            *link = ev->next;
            free(ev->text);
            free(ev);
        } else {
            tail = ev;
            link = &ev->next;
        }
    }
}

/* BYE (or CANCEL while ringing); answers still pending for the call are dropped. */
JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_disconnectCall(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    if (call_state != CALL_IDLE) {
        drop_call_events(call_id);
        call_state = CALL_IDLE;
        call_id++;
        enqueue(EV_DISCONNECT, 0, NULL, 0, 50);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_appSleepModeEnabled(JNIEnv *env, jobject self,
        jboolean enabled) {
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    sleep_mode = enabled ? 1 : 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_videoCallEnabled(JNIEnv *env, jobject self,
        jboolean enabled) {
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    video_call = enabled ? 1 : 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_solralix_sip_SofiaSigNDK_isSIPAvaialble(JNIEnv *env, jobject self) {
    int result;
    (void) env; (void) self;
    pthread_mutex_lock(&lock);
    result = registered ? 1 : 0;
    pthread_mutex_unlock(&lock);
    return result;
}

/* MESSAGE to a SIP URI (the text Base64-encoded by SofiaSigNDK.sendMessage): the server takes it. */
JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_sendMessageToC(JNIEnv *env, jobject self, jstring uri,
        jstring message) {
    (void) env; (void) self; (void) uri; (void) message;
}

/* re-INVITE on the call that is up, with the new offer; the other side answers it. */
JNIEXPORT void JNICALL Java_com_solralix_sip_SofiaSigNDK_reInvite(JNIEnv *env, jobject self, jstring sdp) {
    char *offer = copy_string(env, sdp);
    (void) self;
    pthread_mutex_lock(&lock);
    if (call_state == CALL_ACTIVE) {
        char *answer = mirror_answer(offer);
        enqueue(EV_HANDSHAKE, 0, answer, call_id, 200);
        enqueue(EV_CALL_ACTIVE, 0, NULL, call_id, 0);
        free(answer);
    }
    pthread_mutex_unlock(&lock);
    free(offer);
}
