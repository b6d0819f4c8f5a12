/* Stand-in for serverutils.dll, the native half of util.Util (JNI): the calls the server makes,
 * _init and _getDiskSpace (free bytes on the file system that holds the path given). */
#include <jni.h>
#include <sys/statvfs.h>

JNIEXPORT void JNICALL Java_util_Util__1init(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jlong JNICALL Java_util_Util__1getDiskSpace(JNIEnv *env, jclass cls, jstring sDrive)
{
    const char *sPath = (*env)->GetStringUTFChars(env, sDrive, NULL);
    struct statvfs st;
    jlong iFree = statvfs(sPath, &st) == 0 ? (jlong)st.f_bavail * st.f_frsize : 0;
    (*env)->ReleaseStringUTFChars(env, sDrive, sPath);
    return iFree;
}
