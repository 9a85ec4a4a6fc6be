/*
 * KeiFile.c - a small stand-in for the outside native library "KeiFile" that
 * com.dordenia.android.superlock.audio.VoiceProcess loads with System.loadLibrary("KeiFile").
 * It is written from the Java callers (VoiceRecorder, VoiceCaptureThread, TestView,
 * VoiceSearchDialog, VociePrint_Model_Dialog), not from the original library.
 *
 * Text-dependent voice print for 8 kHz, 16-bit mono PCM:
 *  - Init(8000, status): VOICEPARA[1], status[0] = 6 (other rates: null, status -1).
 *  - SetPara(vp, type, value[], "int"|"float"): type VoiceParam.DO_NOISE_REDUCTION (1)
 *    turns noise reduction on/off, VOICE_MATCH_THRESHOLD (2) sets the match threshold. Returns 0,
 *    or -1 for an unknown type or value.
 *  - GetNoise(vp, block, n): averages the energy of 10 ms frames; returns the number of frames
 *    still needed (non-zero) until UpdateTh = 30 frames (0.3 s) are seen, then 0. A call after that starts
 *    a new estimate.
 *  - Detect(vp, block, n, realLen[], frameStatus[], result[]): energy voice activity detection
 *    against the background level. frameStatus[0] is 0 (silence), 1 (speech going on) or 2 (the
 *    utterance ended: the return value then holds its samples, realLen[0] their count, and the
 *    detector starts over; with noise reduction on, the samples are denoised). Otherwise it
 *    returns an empty array. result[0] = 0.
 *  - ResetDetect(vp): forgets the utterance in progress (keeps the background level).
 *  - Enroll(vp, utt[][], len[], n, status[]): per-frame mel cepstra of each utterance form the
 *    model (one template each). status[0] = 0, or -10 - i when utterance i (first = -10) matches
 *    the others worst and scores below the consistency threshold (3500); -1 for bad arguments.
 *  - Encode(model, status[]) -> int[] ; Decode(int[], n, status[]) -> model; status 0, or -1
 *    (Decode then returns an empty array) when the data is not a model this file wrote.
 *  - Verify(vp, samples, n, model, result[]): score 0..10000, higher = more similar; result[0]
 *    = 1 when score >= threshold (default 4700), else -1. Returns the score.
 *  - Denoise(vp, samples, n, realLen[], result[]): spectral subtraction, same length.
 *  - Uninit(vp) / Destroy(model): clear the state / the model; return 0.
 * Score: DTW distance d of mean-removed cepstra plus twice the distance of the mean cepstra (the
 * voice's long-term spectrum), mapped as score = 10000 * exp(-d / 2.65): 10000 for identical
 * input, about 6000-9000 for the same phrase by the same voice, under about 3600 for another
 * phrase or another voice; the default threshold 4700 lies between.
 * The engine keeps its state in the VOICEPARA object (no static state): Fs, Th (threshold),
 * IfDoCheck (noise reduction), ConsistenceTh (enroll), M (VAD frame 80, for reading), nOrder
 * (cepstra 12, for reading), UpdateSign (adapt the background level while silent), UpdateTh
 * (frames for the background level); VAD_PARA n1 frames seen, n2
 * background energy, n3 state, n4 samples buffered, n5 loud run, n6 quiet run, n7 speech frames,
 * ps1 the utterance buffer (80000 samples = 10 s).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/dordenia/android/superlock/audio/"
#define PI 3.14159265358979f

enum {
	RATE = 8000, SUB = 80, NOISE_FRAMES = 30, BUF_LEN = 80000,
	START_RUN = 8, END_RUN = 40, MIN_SPEECH = 20, PRE_FRAMES = 30, TAIL_FRAMES = 10,
	WIN = 256, HOP = 80, NBIN = WIN / 2 + 1, NMEL = 24, ORD = 12,
	DEF_TH = 4700, DEF_CONSIST = 3500, MAGIC = 0x4B454931 /* "KEI1" */
};
enum { P_NOISE_REDUCTION = 1, P_MATCH_THRESHOLD = 2 };	/* VoiceParam's values */

/* ---- JNI helpers ---- */

static int geti(JNIEnv *env, jobject o, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, o);
	int v = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"));
	(*env)->DeleteLocalRef(env, c);
	return v;
}

static void seti(JNIEnv *env, jobject o, const char *name, int v)
{
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
	(*env)->DeleteLocalRef(env, c);
}

static jobject newobj(JNIEnv *env, const char *cls)
{
	jclass c = (*env)->FindClass(env, cls);
	jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	(*env)->DeleteLocalRef(env, c);
	return o;
}

/* object fields of the model classes */
static jobject geto(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jobject v = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig));
	(*env)->DeleteLocalRef(env, c);
	return v;
}

static void seto(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v)
{
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, name, sig), v);
	(*env)->DeleteLocalRef(env, c);
}

static jobject first(JNIEnv *env, jobjectArray a)
{
	if (a == NULL || (*env)->GetArrayLength(env, a) < 1)
		return NULL;
	return (*env)->GetObjectArrayElement(env, a, 0);
}

static void put1(JNIEnv *env, jintArray a, int v)
{
	if (a != NULL && (*env)->GetArrayLength(env, a) > 0)
		(*env)->SetIntArrayRegion(env, a, 0, 1, &v);
}

/* the VAD_PARA of a VOICEPARA, created with its buffer when missing */
static jobject vadpara(JNIEnv *env, jobject vp)
{
	jclass c = (*env)->GetObjectClass(env, vp);
	jfieldID f = (*env)->GetFieldID(env, c, "pVadPara", "[L" PKG "VAD_PARA;");
	jobjectArray arr = (*env)->GetObjectField(env, vp, f);
	jobject vad = first(env, arr);
	if (vad == NULL) {
		vad = newobj(env, PKG "VAD_PARA");
		if (arr == NULL || (*env)->GetArrayLength(env, arr) < 1) {
			arr = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, PKG "VAD_PARA"), NULL);
			(*env)->SetObjectField(env, vp, f, arr);
		}
		(*env)->SetObjectArrayElement(env, arr, 0, vad);
	}
	jshortArray buf = geto(env, vad, "ps1", "[S");
	if (buf == NULL || (*env)->GetArrayLength(env, buf) < BUF_LEN)
		seto(env, vad, "ps1", "[S", (*env)->NewShortArray(env, BUF_LEN));
	return vad;
}

/* a non-empty array of the given type, e.g. "[I" */
static int isarray(JNIEnv *env, jobject o, const char *type)
{
	return (*env)->IsInstanceOf(env, o, (*env)->FindClass(env, type)) && (*env)->GetArrayLength(env, o) > 0;
}

static short *getshorts(JNIEnv *env, jshortArray a, int n)
{
	if (a == NULL || n <= 0)
		return NULL;
	if (n > (*env)->GetArrayLength(env, a))
		n = (*env)->GetArrayLength(env, a);
	short *s = malloc(sizeof(short) * n);
	(*env)->GetShortArrayRegion(env, a, 0, n, s);
	return s;
}

static int clampn(JNIEnv *env, jshortArray a, int n)
{
	if (a == NULL)
		return 0;
	int len = (*env)->GetArrayLength(env, a);
	return n < 0 ? 0 : n > len ? len : n;
}

static jshortArray newshorts(JNIEnv *env, const short *s, int n)
{
	jshortArray a = (*env)->NewShortArray(env, n);
	if (n > 0)
		(*env)->SetShortArrayRegion(env, a, 0, n, s);
	return a;
}

/* ---- signal processing ---- */

static void fft(float *re, float *im, int n, int inverse)
{
	for (int i = 1, j = 0; i < n; i++) {
		int bit = n >> 1;
		for (; j & bit; bit >>= 1)
			j ^= bit;
		j ^= bit;
		if (i < j) {
			float t = re[i]; re[i] = re[j]; re[j] = t;
			t = im[i]; im[i] = im[j]; im[j] = t;
		}
	}
	for (int len = 2; len <= n; len <<= 1) {
		float a = 2 * PI / len * (inverse ? 1 : -1), wr = cosf(a), wi = sinf(a);
		for (int i = 0; i < n; i += len) {
			float cr = 1, ci = 0;
			for (int k = 0; k < len / 2; k++) {
				int p = i + k, q = p + len / 2;
				float vr = re[q] * cr - im[q] * ci, vi = re[q] * ci + im[q] * cr;
				re[q] = re[p] - vr; im[q] = im[p] - vi;
				re[p] += vr; im[p] += vi;
				float t = cr * wr - ci * wi;
				ci = cr * wi + ci * wr;
				cr = t;
			}
		}
	}
}

/* mean square of a frame */
static int energy(const short *x, int n)
{
	double e = 0;
	for (int i = 0; i < n; i++)
		e += (double)x[i] * x[i];
	return n > 0 ? (int)(e / n) : 0;
}

/* Spectral subtraction: the noise spectrum is the mean of the quietest fifth of the frames. */
static void denoise(short *x, int n)
{
	int nf = n >= WIN ? 1 + (n - WIN) / (WIN / 2) : 0;
	if (nf < 5)
		return;
	float *pw = malloc(sizeof(float) * nf * NBIN), *en = malloc(sizeof(float) * nf), *out = calloc(n, sizeof(float));
	float re[WIN], im[WIN], noise[NBIN] = { 0 }, hann[WIN];
	for (int i = 0; i < WIN; i++)
		hann[i] = 0.5f - 0.5f * cosf(2 * PI * i / WIN);
	for (int f = 0; f < nf; f++) {
		en[f] = 0;
		for (int i = 0; i < WIN; i++) {
			re[i] = x[f * WIN / 2 + i] * hann[i];
			im[i] = 0;
		}
		fft(re, im, WIN, 0);
		for (int k = 0; k < NBIN; k++)
			en[f] += pw[f * NBIN + k] = re[k] * re[k] + im[k] * im[k];
	}
	int quiet = nf / 5 > 0 ? nf / 5 : 1;
	for (int q = 0; q < quiet; q++) {
		int best = 0;
		for (int f = 1; f < nf; f++)
			if (en[f] < en[best])
				best = f;
		for (int k = 0; k < NBIN; k++)
			noise[k] += pw[best * NBIN + k] / quiet;
		en[best] = INFINITY;
	}
	for (int f = 0; f < nf; f++) {
		for (int i = 0; i < WIN; i++) {
			re[i] = x[f * WIN / 2 + i] * hann[i];
			im[i] = 0;
		}
		fft(re, im, WIN, 0);
		for (int k = 0; k < WIN; k++) {
			int b = k < NBIN ? k : WIN - k;
			float p = pw[f * NBIN + b], g = p > 0 ? 1 - 2 * noise[b] / p : 0;
			g = g < 0.05f ? 0.05f : g;
			g = sqrtf(g);
			re[k] *= g;
			im[k] *= g;
		}
		fft(re, im, WIN, 1);
		for (int i = 0; i < WIN; i++)	/* Hann at half overlap sums to 1 */
			out[f * WIN / 2 + i] += re[i] / WIN;
	}
	int end = (nf - 1) * WIN / 2 + WIN;
	for (int i = WIN / 2; i < end - WIN / 2; i++) {
		float v = out[i];
		x[i] = (short)(v > 32767 ? 32767 : v < -32768 ? -32768 : v);
	}
	free(pw);
	free(en);
	free(out);
}

/*
 * Mel cepstra c1..c12 per 32 ms frame (10 ms hop), frames quieter than 35 dB below the loudest
 * cut from both ends. Returns the frame count, *out = frames * ORD values (caller frees).
 */
static int features(const short *x, int n, float **out)
{
	*out = NULL;
	int nf = n >= WIN ? 1 + (n - WIN) / HOP : 0;
	if (nf < 1)
		return 0;
	float *c = malloc(sizeof(float) * nf * ORD), *le = malloc(sizeof(float) * nf), *bands = malloc(sizeof(float) * nf * NMEL);
	float melw[NMEL][NBIN] = { { 0 } }, ham[WIN], re[WIN], im[WIN];
	float mlo = 2595 * log10f(1 + 100 / 700.f), mhi = 2595 * log10f(1 + 3800 / 700.f), edge[NMEL + 2];
	for (int m = 0; m < NMEL + 2; m++)
		edge[m] = 700 * (powf(10, (mlo + (mhi - mlo) * m / (NMEL + 1)) / 2595) - 1) * WIN / RATE;
	for (int m = 0; m < NMEL; m++)
		for (int k = 0; k < NBIN; k++) {
			if (k > edge[m] && k < edge[m + 1])
				melw[m][k] = (k - edge[m]) / (edge[m + 1] - edge[m]);
			else if (k >= edge[m + 1] && k < edge[m + 2])
				melw[m][k] = (edge[m + 2] - k) / (edge[m + 2] - edge[m + 1]);
		}
	for (int i = 0; i < WIN; i++)
		ham[i] = 0.54f - 0.46f * cosf(2 * PI * i / (WIN - 1));
	float peak = 0;
	for (int f = 0; f < nf; f++) {
		const short *s = x + f * HOP;
		float e = 0, *band = bands + f * NMEL;
		for (int i = 0; i < WIN; i++) {
			re[i] = (s[i] - (i > 0 ? 0.97f * s[i - 1] : 0.97f * s[0])) * ham[i];
			im[i] = 0;
		}
		fft(re, im, WIN, 0);
		for (int m = 0; m < NMEL; m++) {
			band[m] = 0;
			for (int k = 0; k < NBIN; k++)
				band[m] += melw[m][k] * (re[k] * re[k] + im[k] * im[k]);
			e += band[m];
			peak = band[m] > peak ? band[m] : peak;
		}
		le[f] = 10 * log10f(e + 1e3f);
	}
	/* band floor 40 dB under the loudest band: quiet detail, mostly noise, is not compared */
	float fl = peak * 1e-4f + 1e3f;
	for (int f = 0; f < nf; f++)
		for (int q = 1; q <= ORD; q++) {
			float v = 0;
			for (int m = 0; m < NMEL; m++)
				v += logf(bands[f * NMEL + m] + fl) * cosf(PI * q * (m + 0.5f) / NMEL);
			c[f * ORD + q - 1] = v * sqrtf(2.f / NMEL) * (1 + 11 * sinf(PI * q / 22)) / 12;
		}
	/* cut frames near the background (tenth percentile + 6 dB) or 35 dB under the loudest */
	float top = le[0], low, *sorted = malloc(sizeof(float) * nf);
	memcpy(sorted, le, sizeof(float) * nf);
	for (int i = 1; i < nf; i++)
		for (int j = i; j > 0 && sorted[j - 1] > sorted[j]; j--) {
			float t = sorted[j]; sorted[j] = sorted[j - 1]; sorted[j - 1] = t;
		}
	top = sorted[nf - 1];
	low = sorted[nf / 10] + 6;
	low = low > top - 35 ? low : top - 35;
	free(sorted);
	int a = 0, b = nf - 1;
	while (a < b && le[a] < low)
		a++;
	while (b > a && le[b] < low)
		b--;
	int kept = b - a + 1;
	memmove(c, c + a * ORD, sizeof(float) * kept * ORD);
	free(le);
	free(bands);
	*out = c;
	return kept;
}

static void meanvec(const float *c, int n, float *mean)
{
	for (int q = 0; q < ORD; q++) {
		mean[q] = 0;
		for (int f = 0; f < n; f++)
			mean[q] += c[f * ORD + q] / n;
	}
}

static float dist(const float *a, const float *ma, const float *b, const float *mb)
{
	float d = 0;
	for (int q = 0; q < ORD; q++) {
		float v = (a[q] - ma[q]) - (b[q] - mb[q]);
		d += v * v;
	}
	return sqrtf(d);
}

/* distance of two utterances: DTW of mean-removed cepstra + distance of the means */
static float compare(const float *a, int na, const float *b, int nb)
{
	if (na < 5 || nb < 5 || na > 3 * nb || nb > 3 * na)
		return 1e3f;
	float ma[ORD], mb[ORD], zero[ORD] = { 0 };
	meanvec(a, na, ma);
	meanvec(b, nb, mb);
	float *prev = malloc(sizeof(float) * nb), *cur = malloc(sizeof(float) * nb);
	for (int i = 0; i < na; i++) {
		for (int j = 0; j < nb; j++) {
			float d = dist(a + i * ORD, ma, b + j * ORD, mb), best;
			if (i == 0 && j == 0)
				best = 2 * d;
			else {
				best = INFINITY;
				if (i > 0 && prev[j] + d < best)
					best = prev[j] + d;
				if (j > 0 && cur[j - 1] + d < best)
					best = cur[j - 1] + d;
				if (i > 0 && j > 0 && prev[j - 1] + 2 * d < best)
					best = prev[j - 1] + 2 * d;
			}
			cur[j] = best;
		}
		float *t = prev; prev = cur; cur = t;
	}
	float d = prev[nb - 1] / (na + nb) + 2 * dist(ma, zero, mb, zero);
	free(prev);
	free(cur);
	return d;
}

static int score(float d)
{
	return (int)(10000 * expf(-d / 2.65f) + 0.5f);
}

/* ---- model <-> Java: SPKMODEL[1] { nModelNum = templates; ppFeature = FEATURE[templates][1] } ---- */

typedef struct {
	int n, frames[8];
	float *c[8];
} Model;

static void freemodel(Model *m)
{
	for (int i = 0; i < m->n; i++)
		free(m->c[i]);
	m->n = 0;
}

static jobjectArray tojava(JNIEnv *env, const Model *m)
{
	jclass cf = (*env)->FindClass(env, PKG "FEATURE");
	jobjectArray grid = (*env)->NewObjectArray(env, m->n, (*env)->FindClass(env, "[L" PKG "FEATURE;"), NULL);
	for (int i = 0; i < m->n; i++) {
		jobject f = newobj(env, PKG "FEATURE");
		int len = m->frames[i] * ORD, *v = malloc(sizeof(int) * (len > 0 ? len : 1));
		for (int k = 0; k < len; k++)
			v[k] = (int)lrintf(m->c[i][k] * 1000);
		jintArray a = (*env)->NewIntArray(env, len);
		(*env)->SetIntArrayRegion(env, a, 0, len, v);
		free(v);
		seti(env, f, "nFeatureNum", m->frames[i]);
		seti(env, f, "nOrder", ORD);
		seto(env, f, "pnFeature", "[I", a);
		jobjectArray row = (*env)->NewObjectArray(env, 1, cf, f);
		(*env)->SetObjectArrayElement(env, grid, i, row);
		(*env)->DeleteLocalRef(env, row);
		(*env)->DeleteLocalRef(env, a);
		(*env)->DeleteLocalRef(env, f);
	}
	jobject sm = newobj(env, PKG "SPKMODEL");
	seti(env, sm, "nModelNum", m->n);
	seto(env, sm, "ppFeature", "[[L" PKG "FEATURE;", grid);
	return (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, sm), sm);
}

/* reads a model back; returns 0, or -1 when it is not one this file made */
static int fromjava(JNIEnv *env, jobjectArray models, Model *m)
{
	m->n = 0;
	jobject sm = first(env, models);
	if (sm == NULL)
		return -1;
	jobjectArray grid = geto(env, sm, "ppFeature", "[[L" PKG "FEATURE;");
	int n = geti(env, sm, "nModelNum");
	if (grid == NULL || n < 1 || n > 8 || (*env)->GetArrayLength(env, grid) < n)
		return -1;
	for (int i = 0; i < n; i++) {
		jobjectArray row = (*env)->GetObjectArrayElement(env, grid, i);
		jobject f = first(env, row);
		(*env)->DeleteLocalRef(env, row);
		if (f == NULL)
			return freemodel(m), -1;
		jintArray a = geto(env, f, "pnFeature", "[I");
		int frames = geti(env, f, "nFeatureNum"), order = geti(env, f, "nOrder");
		(*env)->DeleteLocalRef(env, f);
		if (a == NULL || order != ORD || frames < 1 || (*env)->GetArrayLength(env, a) != frames * ORD)
			return freemodel(m), -1;
		int *v = malloc(sizeof(int) * frames * ORD);
		(*env)->GetIntArrayRegion(env, a, 0, frames * ORD, v);
		(*env)->DeleteLocalRef(env, a);
		m->c[i] = malloc(sizeof(float) * frames * ORD);
		for (int k = 0; k < frames * ORD; k++)
			m->c[i][k] = v[k] / 1000.f;
		free(v);
		m->frames[i] = frames;
		m->n = i + 1;
	}
	return 0;
}

/* ---- JNI entry points ---- */

#define FN(name) JNICALL Java_com_dordenia_android_superlock_audio_VoiceProcess_Voice_1TDSV##name

JNIEXPORT jobjectArray FN(Init)(JNIEnv *env, jobject self, jint rate, jintArray status)
{
	if (rate != RATE) {
		put1(env, status, -1);
		return NULL;
	}
	jobject vp = newobj(env, PKG "VOICEPARA");
	seti(env, vp, "Fs", rate);
	seti(env, vp, "Th", DEF_TH);
	seti(env, vp, "ConsistenceTh", DEF_CONSIST);
	seti(env, vp, "IfDoCheck", 0);
	seti(env, vp, "M", SUB);
	seti(env, vp, "nOrder", ORD);
	seti(env, vp, "UpdateSign", 1);
	seti(env, vp, "UpdateTh", NOISE_FRAMES);
	vadpara(env, vp);
	put1(env, status, 6);
	return (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, vp), vp);
}

static const char *const VADF[] = { "n1", "n2", "n3", "n4", "n5", "n6", "n7", "n8", "n9", "n10", "n11", "n12", "n13" };

JNIEXPORT jint FN(Uninit)(JNIEnv *env, jobject self, jobjectArray para)
{
	jobject vp = first(env, para);
	if (vp == NULL)
		return -1;
	jobject vad = vadpara(env, vp);
	for (int i = 0; i < 13; i++)
		seti(env, vad, VADF[i], 0);
	return 0;
}

JNIEXPORT jint FN(ResetDetect)(JNIEnv *env, jobject self, jobjectArray para)
{
	jobject vp = first(env, para);
	if (vp == NULL)
		return -1;
	jobject vad = vadpara(env, vp);
	for (int i = 2; i < 7; i++)	/* n3..n7: keep frames seen and background level */
		seti(env, vad, VADF[i], 0);
	return 0;
}

JNIEXPORT jint FN(SetPara)(JNIEnv *env, jobject self, jobjectArray para, jint type, jobject msg, jstring typeName)
{
	jobject vp = first(env, para);
	if (vp == NULL || msg == NULL || typeName == NULL)
		return -1;
	const char *t = (*env)->GetStringUTFChars(env, typeName, NULL);
	int ok = 1, v = 0;
	if (!strcmp(t, "int") && isarray(env, msg, "[I"))
		(*env)->GetIntArrayRegion(env, msg, 0, 1, &v);
	else if (!strcmp(t, "float") && isarray(env, msg, "[F")) {
		float f;
		(*env)->GetFloatArrayRegion(env, msg, 0, 1, &f);
		v = (int)lrintf(f);
	} else
		ok = 0;
	(*env)->ReleaseStringUTFChars(env, typeName, t);
	if (!ok)
		return -1;
	if (type == P_NOISE_REDUCTION)
		seti(env, vp, "IfDoCheck", v != 0);
	else if (type == P_MATCH_THRESHOLD)
		seti(env, vp, "Th", v);
	else
		return -1;
	return 0;
}

JNIEXPORT jint FN(GetNoise)(JNIEnv *env, jobject self, jobjectArray para, jshortArray block, jint n)
{
	jobject vp = first(env, para);
	if (vp == NULL)
		return -1;
	jobject vad = vadpara(env, vp);
	int seen = geti(env, vad, "n1"), level = geti(env, vad, "n2"), need = geti(env, vp, "UpdateTh");
	need = need > 0 ? need : NOISE_FRAMES;
	if (seen >= need)	/* a finished estimate: start a new one */
		seen = level = 0;
	n = clampn(env, block, n);
	short *x = getshorts(env, block, n);
	for (int i = 0; i < n; i += SUB) {
		int len = n - i < SUB ? n - i : SUB;
		level = (int)(((long long)level * seen + energy(x + i, len)) / (seen + 1));
		seen++;
	}
	free(x);
	seti(env, vad, "n1", seen);
	seti(env, vad, "n2", level);
	return seen >= need ? 0 : need - seen;
}

JNIEXPORT jshortArray FN(Detect)(JNIEnv *env, jobject self, jobjectArray para, jshortArray block, jint n,
		jintArray realLen, jintArray frameStatus, jintArray result)
{
	jobject vp = first(env, para);
	if (vp == NULL) {
		put1(env, result, -1);
		return (*env)->NewShortArray(env, 0);
	}
	jobject vad = vadpara(env, vp);
	jshortArray bufArr = geto(env, vad, "ps1", "[S");
	int cap = (*env)->GetArrayLength(env, bufArr);
	int noise = geti(env, vad, "n2"), state = geti(env, vad, "n3"), len = geti(env, vad, "n4");
	len = len < 0 ? 0 : len > cap ? cap : len;
	int loud = geti(env, vad, "n5"), quiet = geti(env, vad, "n6"), speech = geti(env, vad, "n7");
	int adapt = geti(env, vp, "UpdateSign");
	n = clampn(env, block, n);
	short *x = getshorts(env, block, n), *buf = malloc(sizeof(short) * cap);
	(*env)->GetShortArrayRegion(env, bufArr, 0, len, buf);
	int ended = 0;
	for (int i = 0; i < n && !ended; i += SUB) {
		int fl = n - i < SUB ? n - i : SUB, e = energy(x + i, fl);
		int floor = noise > 100 ? noise : 100;
		if (state == 0) {	/* waiting for speech; keep a short lead-in */
			loud = e > 8 * floor ? loud + 1 : 0;
			if (adapt && e < 4 * floor)
				noise = (int)(0.95 * noise + 0.05 * e);
			if (len + fl > PRE_FRAMES * SUB) {
				int drop = len + fl - PRE_FRAMES * SUB;
				memmove(buf, buf + drop, sizeof(short) * (len - drop));
				len -= drop;
			}
			if (loud >= START_RUN) {
				state = 1;
				speech = loud;
				quiet = 0;
			}
		} else {	/* in speech until a long enough pause */
			if (e > 4 * floor) {
				speech++;
				quiet = 0;
			} else
				quiet++;
		}
		memcpy(buf + len, x + i, sizeof(short) * fl);
		len += fl;
		if (state == 1 && (quiet >= END_RUN || len + SUB > cap)) {
			if (speech >= MIN_SPEECH) {
				len -= (quiet > TAIL_FRAMES ? quiet - TAIL_FRAMES : 0) * SUB;
				ended = 1;
			} else	/* too short: a click, not an utterance */
				state = loud = 0;
		}
	}
	jshortArray out;
	if (ended) {
		if (geti(env, vp, "IfDoCheck"))
			denoise(buf, len);
		out = newshorts(env, buf, len);
		put1(env, realLen, len);
		put1(env, frameStatus, 2);
		state = len = loud = quiet = speech = 0;
	} else {
		(*env)->SetShortArrayRegion(env, bufArr, 0, len, buf);
		out = (*env)->NewShortArray(env, 0);
		put1(env, realLen, 0);
		put1(env, frameStatus, state);
	}
	put1(env, result, 0);
	seti(env, vad, "n2", noise);
	seti(env, vad, "n3", state);
	seti(env, vad, "n4", len);
	seti(env, vad, "n5", loud);
	seti(env, vad, "n6", quiet);
	seti(env, vad, "n7", speech);
	free(x);
	free(buf);
	return out;
}

JNIEXPORT jshortArray FN(Denoise)(JNIEnv *env, jobject self, jobjectArray para, jshortArray samples, jint n,
		jintArray realLen, jintArray result)
{
	n = clampn(env, samples, n);
	short *x = getshorts(env, samples, n);
	if (x != NULL)
		denoise(x, n);
	jshortArray out = newshorts(env, x, n);
	free(x);
	put1(env, realLen, n);
	put1(env, result, 0);
	return out;
}

JNIEXPORT jobjectArray FN(Enroll)(JNIEnv *env, jobject self, jobjectArray para, jobjectArray utts, jintArray lens,
		jint count, jintArray status)
{
	jobject vp = first(env, para);
	if (vp == NULL || utts == NULL || lens == NULL || count < 2 || count > 8
			|| (*env)->GetArrayLength(env, utts) < count || (*env)->GetArrayLength(env, lens) < count) {
		put1(env, status, -1);
		return NULL;
	}
	Model m = { 0 };
	int nl[8], bad = -1;
	(*env)->GetIntArrayRegion(env, lens, 0, count, nl);
	for (int i = 0; i < count; i++) {
		jshortArray a = (*env)->GetObjectArrayElement(env, utts, i);
		int n = clampn(env, a, nl[i]);
		short *x = getshorts(env, a, n);
		m.frames[i] = x != NULL ? features(x, n, &m.c[i]) : 0;
		m.n = i + 1;
		free(x);
		(*env)->DeleteLocalRef(env, a);
		if (m.frames[i] < 10 && bad < 0)
			bad = i;
	}
	if (bad < 0) {	/* the utterance that matches the others worst */
		float worst = -1;
		for (int i = 0; i < count; i++) {
			float sum = 0;
			for (int j = 0; j < count; j++)
				if (j != i)
					sum += compare(m.c[i], m.frames[i], m.c[j], m.frames[j]);
			if (sum > worst) {
				worst = sum;
				bad = i;
			}
		}
		if (score(worst / (count - 1)) >= geti(env, vp, "ConsistenceTh"))
			bad = -1;
	}
	jobjectArray out = tojava(env, &m);
	put1(env, status, bad < 0 ? 0 : bad < 4 ? -10 - bad : -14);
	freemodel(&m);
	return out;
}

JNIEXPORT jint FN(Destroy)(JNIEnv *env, jobject self, jobjectArray models)
{
	if (models == NULL)
		return -1;
	for (int i = 0; i < (*env)->GetArrayLength(env, models); i++) {
		jobject sm = (*env)->GetObjectArrayElement(env, models, i);
		if (sm == NULL)
			continue;
		seti(env, sm, "nModelNum", 0);
		seto(env, sm, "ppFeature", "[[L" PKG "FEATURE;", NULL);
		(*env)->DeleteLocalRef(env, sm);
	}
	return 0;
}

/* int[]: MAGIC, templates, order, then per template frames and frames*order values, checksum */
JNIEXPORT jintArray FN(Encode)(JNIEnv *env, jobject self, jobjectArray models, jintArray status)
{
	Model m;
	if (fromjava(env, models, &m) != 0) {
		put1(env, status, -1);
		return (*env)->NewIntArray(env, 0);
	}
	int total = 4;
	for (int i = 0; i < m.n; i++)
		total += 1 + m.frames[i] * ORD;
	int *v = malloc(sizeof(int) * total), k = 0;
	v[k++] = MAGIC;
	v[k++] = m.n;
	v[k++] = ORD;
	for (int i = 0; i < m.n; i++) {
		v[k++] = m.frames[i];
		for (int j = 0; j < m.frames[i] * ORD; j++)
			v[k++] = (int)lrintf(m.c[i][j] * 1000);
	}
	unsigned sum = 0;
	for (int j = 0; j < k; j++)
		sum = sum * 31 + (unsigned)v[j];
	v[k++] = (int)sum;
	jintArray out = (*env)->NewIntArray(env, total);
	(*env)->SetIntArrayRegion(env, out, 0, total, v);
	free(v);
	freemodel(&m);
	put1(env, status, 0);
	return out;
}

JNIEXPORT jobjectArray FN(Decode)(JNIEnv *env, jobject self, jintArray data, jint n, jintArray status)
{
	Model m = { 0 };
	int ok = 0, *v = NULL;
	if (data != NULL && n >= 5 && n <= (*env)->GetArrayLength(env, data)) {
		v = malloc(sizeof(int) * n);
		(*env)->GetIntArrayRegion(env, data, 0, n, v);
		unsigned sum = 0;
		for (int j = 0; j < n - 1; j++)
			sum = sum * 31 + (unsigned)v[j];
		ok = v[0] == MAGIC && v[1] >= 1 && v[1] <= 8 && v[2] == ORD && (int)sum == v[n - 1];
		for (int i = 0, k = 3; ok && i < v[1]; i++) {
			int frames = v[k++];
			if (frames < 1 || k + frames * ORD > n - 1) {
				ok = 0;
				break;
			}
			m.c[i] = malloc(sizeof(float) * frames * ORD);
			for (int j = 0; j < frames * ORD; j++)
				m.c[i][j] = v[k++] / 1000.f;
			m.frames[i] = frames;
			m.n = i + 1;
			ok = i + 1 < v[1] || k == n - 1;
		}
	}
	free(v);
	jobjectArray out;
	if (ok)
		out = tojava(env, &m);
	else
		out = (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, PKG "SPKMODEL"), NULL);
	freemodel(&m);
	put1(env, status, ok ? 0 : -1);
	return out;
}

JNIEXPORT jint FN(Verify)(JNIEnv *env, jobject self, jobjectArray para, jshortArray samples, jint n,
		jobjectArray models, jintArray result)
{
	jobject vp = first(env, para);
	Model m;
	int best = 0;
	if (vp != NULL && fromjava(env, models, &m) == 0) {
		n = clampn(env, samples, n);
		short *x = getshorts(env, samples, n);
		float *c = NULL, d[8];
		int frames = x != NULL ? features(x, n, &c) : 0;
		for (int i = 0; i < m.n; i++)
			d[i] = compare(c, frames, m.c[i], m.frames[i]);
		/* mean of the two closest templates (the one when there is only one) */
		for (int i = 0; i < m.n; i++)
			for (int j = i + 1; j < m.n; j++)
				if (d[j] < d[i]) {
					float t = d[i]; d[i] = d[j]; d[j] = t;
				}
		best = score(m.n > 1 ? (d[0] + d[1]) / 2 : d[0]);
		free(x);
		free(c);
		freemodel(&m);
	}
	put1(env, result, vp != NULL && best >= geti(env, vp, "Th") ? 1 : -1);
	return best;
}
