/*
 * Stand-in for the native printing library libDaltemexIconPrinting, which the project lacks.
 * Written for this project from the Java callers (core/PrintWrapper, services/SrvPrint); it is
 * not the maker's library. JNI implementation of PrintWrapper's three static natives:
 *   preparePrn / preparePrnV3: write the bitmap as a plain 1-bit raster ".prn" file; return 1.
 *   processImage: turn the bitmap black and white in place (threshold).
 * The licence-code argument (sLicCode) is passed through untouched: no key is made or checked.
 *
 * .prn format (one label per file; the printer receives the files back to back in one job):
 *   an ASCII header line
 *     "DXPRN <V12|V3> <cols> <rows> len=<n> wid=<n> lr=<n> tb=<n> cont=<0|1> custom=<0|1>
 *      cut=<0|1> hires=<0|1> dcc=<0|1>\n"           (one line, single spaces)
 *   then <rows> rows of (cols+7)/8 bytes, most significant bit first, a set bit is a black dot.
 *   cols runs across the print head (the bitmap width), rows along the feed (the bitmap height).
 *   len, wid, lr, tb are the size and margin arguments as given; dcc = die-cut on continuous.
 *   V1/V2 in high resolution get half the length (len) for a doubled bitmap, so rows = 2 * len.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

/* ARGB pixel on white paper -> 1 when the dot is black */
static int is_black(jint p)
{
    int a = (p >> 24) & 0xff, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
    int lum = (299 * r + 587 * g + 114 * b) / 1000;
    return 255 - a * (255 - lum) / 255 < 128;
}

static jint write_prn(JNIEnv *env, jobject bmp, jstring jpath, const char *model, int rows, int len, int wid,
                      int lr, int tb, int cont, int custom, int cut, int hires, int dcc)
{
    if (bmp == NULL || jpath == NULL || rows <= 0 || wid <= 0)
        return 0;
    jclass cls = (*env)->GetObjectClass(env, bmp);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL)
        return 0;
    int bw = (*env)->CallIntMethod(env, bmp, getWidth);
    int bh = (*env)->CallIntMethod(env, bmp, getHeight);
    if ((*env)->ExceptionCheck(env))
        return 0;

    int cols = wid;
    int rowBytes = (cols + 7) / 8;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    FILE *f = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (f == NULL)
        return 0;

    fprintf(f, "DXPRN %s %d %d len=%d wid=%d lr=%d tb=%d cont=%d custom=%d cut=%d hires=%d dcc=%d\n",
            model, cols, rows, len, wid, lr, tb, cont, custom, cut, hires, dcc);
    int w = bw < cols ? bw : cols;
    jintArray line = (*env)->NewIntArray(env, w > 0 ? w : 1);
    jint *px = malloc(sizeof(jint) * (w > 0 ? w : 1));
    unsigned char *out = malloc(rowBytes);
    jint ok = 1;
    for (int y = 0; y < rows && ok; y++) {
        for (int i = 0; i < rowBytes; i++)
            out[i] = 0;
        if (y < bh && w > 0) {
            (*env)->CallVoidMethod(env, bmp, getPixels, line, 0, w, 0, y, w, 1);
            if ((*env)->ExceptionCheck(env)) {
                ok = 0;
                break;
            }
            (*env)->GetIntArrayRegion(env, line, 0, w, px);
            for (int x = 0; x < w; x++)
                if (is_black(px[x]))
                    out[x >> 3] |= (unsigned char)(0x80 >> (x & 7));
        }
        if (fwrite(out, 1, rowBytes, f) != (size_t)rowBytes)
            ok = 0;
    }
    free(out);
    free(px);
    (*env)->DeleteLocalRef(env, line);
    if (fclose(f) != 0)
        ok = 0;
    return ok;
}

JNIEXPORT jint JNICALL Java_com_daltemex_icon_core_PrintWrapper_preparePrn(
    JNIEnv *env, jclass clazz, jobject bmpOrig, jstring sFullPrnPath,
    jint iResolutionWidth, jint iResolutionLength, jint iResolutionWidthVal, jint iResolutionLengthVal,
    jboolean bIsODevice, jboolean bEnableDithering, jboolean bTuneDithering, jboolean bCounterClockwise,
    jstring sLicCode, jboolean bTopOb, jboolean bContainer)
{
    /* as SrvPrint passes them: length, width, lr margin, tb margin, continuous, cut, high
       resolution, (unused), licence code, die-cut on continuous, custom size */
    int rows = bTuneDithering ? iResolutionWidth * 2 : iResolutionWidth; /* length was halved */
    return write_prn(env, bmpOrig, sFullPrnPath, "V12", rows, iResolutionWidth, iResolutionLength,
                     iResolutionWidthVal, iResolutionLengthVal, bIsODevice, bContainer,
                     bEnableDithering, bTuneDithering, bTopOb);
}

JNIEXPORT jint JNICALL Java_com_daltemex_icon_core_PrintWrapper_preparePrnV3(
    JNIEnv *env, jclass clazz, jobject bmpOrig, jstring sFullPrnPath,
    jint iResolutionWidth, jint iResolutionLength, jint iResolutionWidthVal, jint iResolutionLengthVal,
    jboolean bIsODevice, jboolean bTuneDithering, jboolean bCounterClockwise, jboolean bTopOb,
    jboolean bContainer, jstring sLicCode)
{
    /* as SrvPrint passes them: length, width, lr margin, tb margin, continuous, custom size, cut,
       high resolution, die-cut on continuous, licence code */
    return write_prn(env, bmpOrig, sFullPrnPath, "V3", iResolutionWidth, iResolutionWidth, iResolutionLength,
                     iResolutionWidthVal, iResolutionLengthVal, bIsODevice, bTuneDithering,
                     bCounterClockwise, bTopOb, bContainer);
}

/* In place: dark dots become opaque black, light opaque dots opaque white, the rest transparent */
JNIEXPORT void JNICALL Java_com_daltemex_icon_core_PrintWrapper_processImage(
    JNIEnv *env, jclass clazz, jobject bitmap)
{
    if (bitmap == NULL)
        return;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL || setPixels == NULL)
        return;
    int w = (*env)->CallIntMethod(env, bitmap, getWidth);
    int h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0)
        return;
    jintArray line = (*env)->NewIntArray(env, w);
    jint *px = malloc(sizeof(jint) * w);
    for (int y = 0; y < h; y++) {
        (*env)->CallVoidMethod(env, bitmap, getPixels, line, 0, w, 0, y, w, 1);
        if ((*env)->ExceptionCheck(env))
            break;
        (*env)->GetIntArrayRegion(env, line, 0, w, px);
        for (int x = 0; x < w; x++)
            px[x] = is_black(px[x]) ? (jint)0xff000000 : ((px[x] >> 24) & 0xff) >= 128 ? (jint)0xffffffff : 0;
        (*env)->SetIntArrayRegion(env, line, 0, w, px);
        (*env)->CallVoidMethod(env, bitmap, setPixels, line, 0, w, 0, y, w, 1);
        if ((*env)->ExceptionCheck(env))
            break;
    }
    free(px);
    (*env)->DeleteLocalRef(env, line);
}
