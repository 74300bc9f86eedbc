/*
 * Native part of com.solrodex.sgp.SgpUtility: keeps the data file (the terminal id on the first
 * line, then one "<package>=<auth code>" line per app) under the app's files dir, as plain text.
 * The file is <files dir>/<name>.<serverNo>, with "sgp_data" as the name when none is given.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <errno.h>

#define DEFAULT_NAME "sgp_data"

/* Fills path with the data file's path; returns 0, or -1 when the files dir can't be had. */
static int data_path(JNIEnv *env, jobject context, jstring name, jint serverNo, char *path, size_t size) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getFilesDir = (*env)->GetMethodID(env, contextClass, "getFilesDir", "()Ljava/io/File;");
    jobject dir = (*env)->CallObjectMethod(env, context, getFilesDir);
    if ((*env)->ExceptionCheck(env) || dir == NULL) {
        return -1;
    }
    jclass fileClass = (*env)->GetObjectClass(env, dir);
    jmethodID getPath = (*env)->GetMethodID(env, fileClass, "getAbsolutePath", "()Ljava/lang/String;");
    jstring dirPath = (jstring) (*env)->CallObjectMethod(env, dir, getPath);
    if ((*env)->ExceptionCheck(env) || dirPath == NULL) {
        return -1;
    }
    const char *dirChars = (*env)->GetStringUTFChars(env, dirPath, NULL);
    const char *nameChars = name != NULL ? (*env)->GetStringUTFChars(env, name, NULL) : DEFAULT_NAME;
    int n = snprintf(path, size, "%s/%s.%d", dirChars, nameChars, (int) serverNo);
    (*env)->ReleaseStringUTFChars(env, dirPath, dirChars);
    if (name != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, nameChars);
    }
    return n > 0 && (size_t) n < size ? 0 : -1;
}

JNIEXPORT jstring JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeReadFile(JNIEnv *env, jclass clazz, jobject context, jstring name,
                                                jboolean common, jint serverNo) {
    char path[4096];
    if (data_path(env, context, name, serverNo, path, sizeof(path)) != 0) {
        return (*env)->NewStringUTF(env, "");
    }
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    size_t capacity = 1024, length = 0, got;
    char *text = malloc(capacity);
    while (text != NULL && (got = fread(text + length, 1, capacity - length - 1, file)) > 0) {
        length += got;
        if (capacity - length - 1 == 0) {
            char *bigger = realloc(text, capacity * 2);
            if (bigger == NULL) {
                free(text);
                text = NULL;
            } else {
                text = bigger;
                capacity *= 2;
            }
        }
    }
    fclose(file);
    if (text == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    text[length] = '\0';
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeWriteFile(JNIEnv *env, jclass clazz, jobject context, jstring name,
                                                 jboolean common, jint serverNo, jstring data) {
    char path[4096];
    if (data == NULL || data_path(env, context, name, serverNo, path, sizeof(path)) != 0) {
        return -2;
    }
    FILE *file = fopen(path, "wb");
    if (file == NULL) {
        return errno != 0 ? errno : -3;
    }
    const char *chars = (*env)->GetStringUTFChars(env, data, NULL);
    size_t length = strlen(chars);
    size_t written = fwrite(chars, 1, length, file);
    (*env)->ReleaseStringUTFChars(env, data, chars);
    int closed = fclose(file);
    return written == length && closed == 0 ? 0 : -4;
}

JNIEXPORT jint JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeDeleteFile(JNIEnv *env, jclass clazz, jobject context, jstring name,
                                                  jboolean common, jint serverNo) {
    char path[4096];
    if (data_path(env, context, name, serverNo, path, sizeof(path)) != 0) {
        return -2;
    }
    return unlink(path) == 0 || errno == ENOENT ? 0 : errno;
}

JNIEXPORT jstring JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeTest(JNIEnv *env, jclass clazz, jobject context) {
    char path[4096];
    if (data_path(env, context, NULL, 0, path, sizeof(path)) != 0) {
        return (*env)->NewStringUTF(env, "");
    }
    return (*env)->NewStringUTF(env, path);
}
