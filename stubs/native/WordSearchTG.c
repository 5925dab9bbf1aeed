/*
 * Stand-in for the game's native engine, libWordSearchTG, which is not here. It exports every
 * native method that the Java layer declares, prints one line a call on Java's System.out
 * ("[engine] call(arguments)"), and does no more than this:
 *   startApp   starts AuAndroidAudioDevice.g_device at 22050 Hz stereo when it exists, takes the
 *              splash down with AWApplication.removeDefaultView() and returns 0; a new start
 *              forgets an earlier Back.
 *   runTimer   returns 0, or -11 (AWSTATUS_QUIT) once onKeyEvent has had Back ('\x1b');
 *              runTimer and onPaint are only counted, and onStop prints the counts.
 *   audioFunc  calls the device's write() about every 20 ms until its m_stopRequested is set,
 *              the buffer left silent.
 * A test may set the Java system property engine.startApp to the code that startApp returns.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <time.h>

static volatile int backPressed = 0;
static volatile long timerCount = 0;
static volatile long paintCount = 0;

static void say(JNIEnv *env, const char *format, ...)
{
    char line[256];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, streamClass);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, systemClass);
}

static jint startResult(JNIEnv *env)
{
    jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID getInteger = (*env)->GetStaticMethodID(env, integerClass, "getInteger", "(Ljava/lang/String;I)Ljava/lang/Integer;");
    jstring name = (*env)->NewStringUTF(env, "engine.startApp");
    jobject value = (*env)->CallStaticObjectMethod(env, integerClass, getInteger, name, 0);
    jint result = (*env)->CallIntMethod(env, value, (*env)->GetMethodID(env, integerClass, "intValue", "()I"));
    (*env)->DeleteLocalRef(env, value);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, integerClass);
    return result;
}

/* com.drarolix.ctl.AWNDKLib */

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_init(JNIEnv *env, jclass cls, jint width, jint height)
{
    say(env, "[engine] init(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_resize(JNIEnv *env, jclass cls, jint width, jint height)
{
    say(env, "[engine] resize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onStop(JNIEnv *env, jclass cls)
{
    say(env, "[engine] onStop() after %ld runTimer and %ld onPaint calls", timerCount, paintCount);
}

JNIEXPORT jint JNICALL Java_com_drarolix_ctl_AWNDKLib_runTimer(JNIEnv *env, jclass cls)
{
    timerCount++;
    return backPressed ? -11 : 0;
}

JNIEXPORT jint JNICALL Java_com_drarolix_ctl_AWNDKLib_startApp(JNIEnv *env, jclass cls)
{
    jint result = startResult(env);
    say(env, "[engine] startApp() = %d", result);
    backPressed = 0;

    jclass deviceClass = (*env)->FindClass(env, "com/drarolix/aurora/AuAndroidAudioDevice");
    jfieldID deviceField = (*env)->GetStaticFieldID(env, deviceClass, "g_device", "Lcom/drarolix/aurora/AuAndroidAudioDevice;");
    jobject device = (*env)->GetStaticObjectField(env, deviceClass, deviceField);
    if (device != NULL)
    {
        (*env)->CallVoidMethod(env, device, (*env)->GetMethodID(env, deviceClass, "start", "(II)V"), 22050, 2);
        (*env)->DeleteLocalRef(env, device);
    }

    jclass applicationClass = (*env)->FindClass(env, "com/drarolix/ctl/AWApplication");
    (*env)->CallStaticVoidMethod(env, applicationClass, (*env)->GetStaticMethodID(env, applicationClass, "removeDefaultView", "()V"));
    (*env)->DeleteLocalRef(env, applicationClass);
    (*env)->DeleteLocalRef(env, deviceClass);
    return result;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onPaint(JNIEnv *env, jclass cls)
{
    paintCount++;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onTouchEvent(JNIEnv *env, jclass cls, jint type, jint x, jint y, jint id)
{
    say(env, "[engine] onTouchEvent(%d, %d, %d, %d)", type, x, y, id);
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onKeyEvent(JNIEnv *env, jclass cls, jchar key)
{
    say(env, "[engine] onKeyEvent(%d)", key);
    if (key == 0x1b)
        backPressed = 1;
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_onPowerEvent(JNIEnv *env, jclass cls, jboolean enabled)
{
    say(env, "[engine] onPowerEvent(%s)", enabled ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_drarolix_ctl_AWNDKLib_glInit(JNIEnv *env, jclass cls)
{
    say(env, "[engine] glInit()");
}

/* com.drarolix.ctl.util.AWTools */

JNIEXPORT void JNICALL Java_com_drarolix_ctl_util_AWTools_setNativeBatteryInfo(JNIEnv *env, jclass cls, jbyte percent)
{
    say(env, "[engine] setNativeBatteryInfo(%d)", percent);
}

/* The ad providers; JNI spells '_' in a class name as "_1". */

#define AD_PROVIDER(jniName, javaName) \
JNIEXPORT void JNICALL Java_com_drarolix_ctl_##jniName##_nativeAdVisible(JNIEnv *env, jclass cls, jboolean value) \
{ \
    say(env, "[engine] " javaName ".nativeAdVisible(%s)", value ? "true" : "false"); \
} \
JNIEXPORT void JNICALL Java_com_drarolix_ctl_##jniName##_nativeAdFailed(JNIEnv *env, jclass cls) \
{ \
    say(env, "[engine] " javaName ".nativeAdFailed()"); \
}

AD_PROVIDER(AWAdMobActivity, "AWAdMobActivity")
AD_PROVIDER(AWAdProvider_1Amazon, "AWAdProvider_Amazon")
AD_PROVIDER(AWAdProvider_1MdotM, "AWAdProvider_MdotM")
AD_PROVIDER(AWAdProvider_1Fallback, "AWAdProvider_Fallback")

/* com.drarolix.aurora.AuAndroidAudioDevice */

JNIEXPORT void JNICALL Java_com_drarolix_aurora_AuAndroidAudioDevice_audioFunc(JNIEnv *env, jobject device, jshortArray data)
{
    say(env, "[engine] audioFunc(%d samples)", (*env)->GetArrayLength(env, data));
    jclass deviceClass = (*env)->GetObjectClass(env, device);
    jfieldID stopRequested = (*env)->GetFieldID(env, deviceClass, "m_stopRequested", "Z");
    jmethodID write = (*env)->GetMethodID(env, deviceClass, "write", "()V");
    struct timespec pause = { 0, 20 * 1000 * 1000 };
    while (!(*env)->GetBooleanField(env, device, stopRequested))
    {
        (*env)->CallVoidMethod(env, device, write);
        if ((*env)->ExceptionCheck(env))
            break;
        nanosleep(&pause, NULL);
    }
    (*env)->DeleteLocalRef(env, deviceClass);
}
