/*
 * Stand-in for the native PHP runtime library libphp5 that com.sun.script.php.PHPBridge loads
 * with System.loadLibrary("php5"). It implements every native method of PHPBridge with JNI and
 * hands the PHP work to Debian's php command-line interpreter: each execute or invokeMethod
 * runs one php process (the php found on PATH) on a small driver file in a work directory under
 * /tmp. The script's output goes to the given Writer. The Namespace's string, number and boolean
 * values become PHP variables; with a request, $_SERVER gets the entries that
 * PHPBridge.makeServerVariableArray pushes and $_GET the parsed query string. getValue/putValue
 * read and write the Namespace of the last execute.
 *
 * The state of a request is a journal of what was run in it (the scripts evaluated with state
 * kept, and the function calls). Each run first replays the journal with its output discarded,
 * so functions, variables and objects of earlier steps exist again; resetRequest forgets it.
 * A PHP object returned by a call is handed back as a PhpZvalProxy whose handle names the
 * journal variable $__o<handle> that holds it. A php run that ends with an error (non-zero exit)
 * throws java.lang.Exception with PHP's message. Calls are serialized on the PHPBridge class;
 * term (or the process's exit) removes the work directory and the next call makes a new one.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *            -o target/native/libphp5.so stubs/php5/php5.c
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct { char *p; size_t n, cap; } buf;

static char dir[32];              /* work directory */
static buf journal;               /* PHP statements replayed before each run */
static int nfiles, nobjects;
static jobject lastNamespace;     /* namespace of the last execute, for getValue/putValue */

static void add(buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
}

static void adds(buf *b, const char *s) { add(b, s, strlen(s)); }

/* s as a PHP single-quoted string literal */
static void addq(buf *b, const char *s) {
    adds(b, "'");
    for (; *s; s++) {
        if (*s == '\\' || *s == '\'') add(b, "\\", 1);
        add(b, s, 1);
    }
    adds(b, "'");
}

static jmethodID method(JNIEnv *e, jobject o, const char *name, const char *sig) {
    return (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), name, sig);
}

static int isa(JNIEnv *e, jobject o, const char *cls) {
    return o != NULL && (*e)->IsInstanceOf(e, o, (*e)->FindClass(e, cls));
}

/* a Java String as malloc'd UTF-8, NULL on a pending exception */
static char *cstr(JNIEnv *e, jobject s) {
    jbyteArray a = (*e)->CallObjectMethod(e, s, method(e, s, "getBytes", "(Ljava/lang/String;)[B"),
                                          (*e)->NewStringUTF(e, "UTF-8"));
    if (a == NULL) return NULL;
    jsize n = (*e)->GetArrayLength(e, a);
    char *r = malloc(n + 1);
    (*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *) r);
    r[n] = 0;
    return r;
}

static char *tostr(JNIEnv *e, jobject o) {
    return cstr(e, (*e)->CallObjectMethod(e, o, method(e, o, "toString", "()Ljava/lang/String;")));
}

/* UTF-8 bytes as a Java String */
static jstring jstr(JNIEnv *e, const char *p, size_t n) {
    jbyteArray a = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *) p);
    jclass c = (*e)->FindClass(e, "java/lang/String");
    return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "([BLjava/lang/String;)V"), a,
                           (*e)->NewStringUTF(e, "UTF-8"));
}

static char *readfile(const char *path) {
    buf b = {0};
    char chunk[4096];
    size_t n;
    FILE *f = fopen(path, "r");
    adds(&b, "");
    while (f && (n = fread(chunk, 1, sizeof chunk, f)) > 0) add(&b, chunk, n);
    if (f) fclose(f);
    return b.p;
}

/* a Java value as a PHP literal */
static void addval(JNIEnv *e, buf *b, jobject v) {
    char *s;
    if (v == NULL) {
        adds(b, "NULL");
    } else if (isa(e, v, "com/sun/script/php/PhpZvalProxy")) {
        char var[32];
        snprintf(var, sizeof var, "$__o%lld",
                 (long long) (*e)->CallLongMethod(e, v, method(e, v, "getZvalPtr", "()J")));
        adds(b, var);
    } else if ((s = tostr(e, v)) != NULL) {
        if (isa(e, v, "java/lang/Number") || isa(e, v, "java/lang/Boolean")) adds(b, s);
        else addq(b, s);
        free(s);
    }
}

static int identifier(const char *s) {
    if (!*s || (*s >= '0' && *s <= '9')) return 0;
    for (; *s; s++)
        if (!(*s == '_' || (*s >= 'a' && *s <= 'z') || (*s >= 'A' && *s <= 'Z') || (*s >= '0' && *s <= '9')))
            return 0;
    return 1;
}

/* Runs code after the replayed journal (if replay); its output goes to out. 0 on success. */
static int run(JNIEnv *e, jobject out, const char *code, int replay) {
    char path[64], cmd[200], chunk[4096];
    buf o = {0};
    size_t n;
    snprintf(path, sizeof path, "%s/driver.php", dir);
    FILE *f = fopen(path, "w");
    fprintf(f, "<?php\nob_start();\n%s\nob_end_clean();\n%s\n", replay && journal.p ? journal.p : "", code);
    fclose(f);
    snprintf(cmd, sizeof cmd, "php -d display_errors=stderr -d log_errors=0 -d html_errors=0 %s 2>%s/err",
             path, dir);
    FILE *p = popen(cmd, "r");
    while ((n = fread(chunk, 1, sizeof chunk, p)) > 0) add(&o, chunk, n);
    int status = pclose(p);
    if (o.n > 0 && out != NULL) {
        (*e)->CallVoidMethod(e, out, method(e, out, "write", "(Ljava/lang/String;)V"), jstr(e, o.p, o.n));
        if (!(*e)->ExceptionCheck(e)) (*e)->CallVoidMethod(e, out, method(e, out, "flush", "()V"));
    }
    free(o.p);
    snprintf(path, sizeof path, "%s/err", dir);
    char *err = readfile(path), *msg = err;
    while (*msg == '\n') msg++;
    for (n = strlen(msg); n > 0 && msg[n - 1] == '\n'; n--) msg[n - 1] = 0;
    if (status != 0 && !(*e)->ExceptionCheck(e)) {
        (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/Exception"), *msg ? msg : "php failed");
    } else {
        if (*msg) fprintf(stderr, "%s\n", msg);
    }
    free(err);
    return (*e)->ExceptionCheck(e) ? -1 : 0;
}

static void removeDir(void) {
    char cmd[64];
    if (dir[0]) {
        snprintf(cmd, sizeof cmd, "rm -rf %s", dir);
        if (system(cmd) == 0) dir[0] = 0;
    }
}

JNIEXPORT void JNICALL Java_com_sun_script_php_PHPBridge_init(JNIEnv *e, jclass c) {
    static int registered;
    if (!dir[0]) {
        strcpy(dir, "/tmp/php5-XXXXXX");
        if (mkdtemp(dir) == NULL) dir[0] = 0;
        if (!registered++) atexit(removeDir);
    }
}

JNIEXPORT void JNICALL Java_com_sun_script_php_PHPBridge_sleep(JNIEnv *e, jclass c) {
    sleep(1);
}

JNIEXPORT void JNICALL Java_com_sun_script_php_PHPBridge_term(JNIEnv *e, jclass c) {
    removeDir();
}

JNIEXPORT void JNICALL Java_com_sun_script_php_PHPBridge_pushArrayElem(JNIEnv *e, jclass c,
        jstring name, jstring value, jlong arrayPtr) {
    buf *b = (buf *) (intptr_t) arrayPtr;
    char *s = cstr(e, name);
    adds(b, "$_SERVER[");
    addq(b, s);
    adds(b, "] = ");
    free(s);
    addval(e, b, value);
    adds(b, ";\n");
}

JNIEXPORT void JNICALL Java_com_sun_script_php_PHPBridge_execute(JNIEnv *e, jclass c,
        jobject reader, jobject out, jobject req, jobject res, jobject servlet, jobject ns,
        jboolean keepState) {
    buf entry = {0};
    char path[64];
    jobject sb = (*e)->NewObject(e, (*e)->FindClass(e, "java/lang/StringBuilder"),
                                 (*e)->GetMethodID(e, (*e)->FindClass(e, "java/lang/StringBuilder"), "<init>", "()V"));
    jcharArray chars = (*e)->NewCharArray(e, 4096);
    jmethodID read = method(e, reader, "read", "([C)I"), append = method(e, sb, "append", "([CII)Ljava/lang/StringBuilder;");
    jint n;
    while ((n = (*e)->CallIntMethod(e, reader, read, chars)) >= 0 && !(*e)->ExceptionCheck(e))
        (*e)->CallObjectMethod(e, sb, append, chars, 0, n);
    char *script = (*e)->ExceptionCheck(e) ? NULL : tostr(e, sb);
    if (script == NULL) return;

    (*e)->MonitorEnter(e, c);
    Java_com_sun_script_php_PHPBridge_init(e, c);
    snprintf(path, sizeof path, "%s/script%d.php", dir, nfiles++);
    FILE *f = fopen(path, "w");
    fputs(script, f);
    fclose(f);
    free(script);
    adds(&entry, "");
    if (ns != NULL) {
        if (lastNamespace != NULL) (*e)->DeleteGlobalRef(e, lastNamespace);
        lastNamespace = (*e)->NewGlobalRef(e, ns);
        jobjectArray names = (*e)->CallStaticObjectMethod(e, c,
            (*e)->GetStaticMethodID(e, c, "getNames", "(Ljavax/script/Namespace;)[Ljava/lang/String;"), ns);
        jmethodID get = method(e, ns, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
        for (jsize i = 0; names != NULL && i < (*e)->GetArrayLength(e, names); i++) {
            jobject name = (*e)->GetObjectArrayElement(e, names, i);
            jobject value = (*e)->CallObjectMethod(e, ns, get, name);
            char *s = cstr(e, name);
            if (s && identifier(s) && (isa(e, value, "java/lang/String") || isa(e, value, "java/lang/Number")
                                       || isa(e, value, "java/lang/Boolean"))) {
                adds(&entry, "$");
                adds(&entry, s);
                adds(&entry, " = ");
                addval(e, &entry, value);
                adds(&entry, ";\n");
            }
            free(s);
            (*e)->DeleteLocalRef(e, name);
            (*e)->DeleteLocalRef(e, value);
        }
    }
    if (req != NULL && !(*e)->ExceptionCheck(e)) {
        (*e)->CallStaticVoidMethod(e, c, (*e)->GetStaticMethodID(e, c, "makeServerVariableArray",
            "(Ljavax/servlet/http/HttpServlet;Ljavax/servlet/http/HttpServletRequest;J)V"),
            servlet, req, (jlong) (intptr_t) &entry);
        jobject query = (*e)->CallObjectMethod(e, req, method(e, req, "getQueryString", "()Ljava/lang/String;"));
        char *q = query ? cstr(e, query) : NULL;
        if (q) {
            adds(&entry, "parse_str(");
            addq(&entry, q);
            adds(&entry, ", $_GET);\n");
            free(q);
        }
    }
    adds(&entry, "include ");
    addq(&entry, path);
    adds(&entry, ";\n");
    if (!(*e)->ExceptionCheck(e) && run(e, out, entry.p, keepState) == 0 && keepState)
        adds(&journal, entry.p);
    free(entry.p);
    (*e)->MonitorExit(e, c);
}

JNIEXPORT jobject JNICALL Java_com_sun_script_php_PHPBridge_invokeMethod(JNIEnv *e, jclass c,
        jobject out, jlong zvalObject, jstring name, jobjectArray args) {
    buf call = {0}, code = {0};
    char var[32], path[64];
    jobject result = NULL;
    char *fn = cstr(e, name);
    if (fn == NULL) return NULL;

    (*e)->MonitorEnter(e, c);
    Java_com_sun_script_php_PHPBridge_init(e, c);
    int handle = ++nobjects;
    snprintf(var, sizeof var, "$__o%d = ", handle);
    adds(&call, var);
    if (zvalObject != 0) {
        snprintf(var, sizeof var, "$__o%lld->", (long long) zvalObject);
        adds(&call, var);
    }
    adds(&call, fn);
    adds(&call, "(");
    for (jsize i = 0; args != NULL && i < (*e)->GetArrayLength(e, args); i++) {
        if (i > 0) adds(&call, ", ");
        addval(e, &call, (*e)->GetObjectArrayElement(e, args, i));
    }
    adds(&call, ");\n");
    free(fn);
    snprintf(path, sizeof path, "%s/result", dir);
    snprintf(var, sizeof var, "$__r = $__o%d;\n", handle);
    adds(&code, call.p);
    adds(&code, var);
    adds(&code, "file_put_contents(");
    addq(&code, path);
    adds(&code, ", is_null($__r) ? 'N' : (is_object($__r) ? 'O' : (is_bool($__r) ? 'B' . (int) $__r"
                " : (is_int($__r) ? 'I' . $__r : (is_float($__r) ? 'D' . $__r"
                " : 'S' . (is_scalar($__r) ? $__r : json_encode($__r)))))));\n");
    if (!(*e)->ExceptionCheck(e) && run(e, out, code.p, 1) == 0) {
        adds(&journal, call.p);
        char *r = readfile(path);
        jclass cls;
        switch (r[0]) {
        case 'O':
            cls = (*e)->FindClass(e, "com/sun/script/php/PhpZvalProxy");
            result = (*e)->NewObject(e, cls, (*e)->GetMethodID(e, cls, "<init>", "(J)V"), (jlong) handle);
            break;
        case 'B':
            cls = (*e)->FindClass(e, "java/lang/Boolean");
            result = (*e)->CallStaticObjectMethod(e, cls,
                (*e)->GetStaticMethodID(e, cls, "valueOf", "(Z)Ljava/lang/Boolean;"), r[1] == '1');
            break;
        case 'I':
        case 'D':
            cls = (*e)->FindClass(e, r[0] == 'I' ? "java/lang/Long" : "java/lang/Double");
            result = (*e)->CallStaticObjectMethod(e, cls, (*e)->GetStaticMethodID(e, cls, "valueOf",
                r[0] == 'I' ? "(Ljava/lang/String;)Ljava/lang/Long;" : "(Ljava/lang/String;)Ljava/lang/Double;"),
                (*e)->NewStringUTF(e, r + 1));
            break;
        case 'S':
            result = jstr(e, r + 1, strlen(r + 1));
            break;
        }
        free(r);
    }
    free(call.p);
    free(code.p);
    (*e)->MonitorExit(e, c);
    return result;
}

JNIEXPORT void JNICALL Java_com_sun_script_php_PHPBridge_resetRequest(JNIEnv *e, jclass c) {
    (*e)->MonitorEnter(e, c);
    journal.n = 0;
    if (journal.p) journal.p[0] = 0;
    (*e)->MonitorExit(e, c);
}

JNIEXPORT jobject JNICALL Java_com_sun_script_php_PHPBridge_getValue(JNIEnv *e, jclass c, jstring name) {
    if (lastNamespace == NULL) return NULL;
    return (*e)->CallObjectMethod(e, lastNamespace,
        method(e, lastNamespace, "get", "(Ljava/lang/Object;)Ljava/lang/Object;"), name);
}

JNIEXPORT void JNICALL Java_com_sun_script_php_PHPBridge_putValue(JNIEnv *e, jclass c, jstring name, jobject value) {
    if (lastNamespace != NULL)
        (*e)->CallObjectMethod(e, lastNamespace,
            method(e, lastNamespace, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"), name, value);
}
