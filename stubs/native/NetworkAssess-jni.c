/*
 * Stand-in for the vendor's native NetworkAssess-jni library (com.cytaren.networkassess.
 * NetworkAssessJniHelper), whose scoring is not available anywhere. It scores a network from the
 * NetworkAssessParams it is given and the NetworkAssessConfig last passed to SetConfig:
 * score = whitelist score + blacklist score + client-history score + location score, and the
 * confidence level is the Value of the first configured level whose MinScore..MaxScore holds it.
 * Client history: none (no entries), positive (a connection succeeded other than with 14407,
 * "already online"), negative (a connection failed), unknown (only 14407 entries).
 * Built by the Maven build into target/native (see pom.xml).
 */
#include <jni.h>
#include <stdio.h>

static jobject current_config;

static jobject get_object(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig));
}

static jint get_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

#define CFG "Lcom/cytaren/networkassess/NetworkAssessConfig$"

/* Score of a yes / no / none choice: answer 1 is yes, 0 is no (or -1 when noIsMinusOne), others none. */
static jint choice_score(JNIEnv *env, jobject choice, jint answer, int noIsMinusOne) {
    const char *which = answer == 1 ? "yes" : (answer == (noIsMinusOne ? -1 : 0) ? "no" : "none");
    return get_int(env, get_object(env, choice, which, CFG "Score;"), "score");
}

static const char *history_class(JNIEnv *env, jobject params) {
    jobject history = get_object(env, params, "clientHistory",
                                 "Lcom/cytaren/networkassess/NetworkAssessParams$ClientHistory;");
    if (history == NULL) {
        return "none";
    }
    jobject list = get_object(env, history, "connectionHistory", "Ljava/util/List;");
    if (list == NULL) {
        return "none";
    }
    jclass listClass = (*env)->GetObjectClass(env, list);
    jint size = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, listClass, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    const char *result = size > 0 ? "unknown" : "none";
    for (jint i = 0; i < size; i++) {
        jobject entry = (*env)->CallObjectMethod(env, list, get, i);
        jint status = get_int(env, entry, "connectionStatus");
        jint code = get_int(env, entry, "connectionStatusCode");
        if (status == 1 && code != 14407) {
            return "positive";
        }
        if (status == 0) {
            result = "negative";
        }
    }
    return result;
}

static jint assess(JNIEnv *env, jobject config, jobject params, jobject response) {
    if (config == NULL || params == NULL || response == NULL) {
        return 0;
    }
    jobject configParams = get_object(env, config, "configParams", CFG "ConfigParams;");
    jint score = 0;
    score += choice_score(env, get_object(env, configParams, "whiteList", CFG "Choice;"),
                          get_int(env, params, "whiteList"), 0);
    score += choice_score(env, get_object(env, configParams, "blackList", CFG "Choice;"),
                          get_int(env, params, "blackList"), 0);
    jobject location = get_object(env, configParams, "locationInfo", CFG "LocationInfo;");
    score += choice_score(env, get_object(env, location, "networkAvailable", CFG "Choice;"),
                          get_int(env, params, "geocodeInfo"), 1);
    jobject historyScores = get_object(env, get_object(env, configParams, "clientHistory", CFG "ClientHistory;"),
                                       "connectionHistory", CFG "ConnectionHistory;");
    const char *history = history_class(env, params);
    char field[32];
    snprintf(field, sizeof field, "%sScore", history);
    score += get_int(env, historyScores, field);

    jobject levels = get_object(env, config, "confidenceLevels", CFG "ConfidenceLevels;");
    jobject list = get_object(env, levels, "levels", "Ljava/util/List;");
    jclass listClass = (*env)->GetObjectClass(env, list);
    jint size = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, listClass, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    for (jint i = 0; i < size; i++) {
        jobject level = (*env)->CallObjectMethod(env, list, get, i);
        if (score >= get_int(env, level, "minScore") && score <= get_int(env, level, "maxScore")) {
            jclass responseClass = (*env)->GetObjectClass(env, response);
            char data[64];
            snprintf(data, sizeof data, "history=%s", history);
            (*env)->SetIntField(env, response, (*env)->GetFieldID(env, responseClass, "confidenceLevel", "I"),
                                get_int(env, level, "level"));
            (*env)->SetIntField(env, response, (*env)->GetFieldID(env, responseClass, "Score", "I"), score);
            (*env)->SetObjectField(env, response,
                                   (*env)->GetFieldID(env, responseClass, "data", "Ljava/lang/String;"),
                                   (*env)->NewStringUTF(env, data));
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cytaren_networkassess_NetworkAssessJniHelper_SetConfig(
        JNIEnv *env, jobject self, jobject config) {
    if (current_config != NULL) {
        (*env)->DeleteGlobalRef(env, current_config);
        current_config = NULL;
    }
    if (config == NULL) {
        return 0;
    }
    current_config = (*env)->NewGlobalRef(env, config);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_cytaren_networkassess_NetworkAssessJniHelper_AssessNetwork(
        JNIEnv *env, jobject self, jobject params, jobject response) {
    return assess(env, current_config, params, response);
}

JNIEXPORT jint JNICALL Java_com_cytaren_networkassess_NetworkAssessJniHelper_AssessNetworkWithConfig(
        JNIEnv *env, jobject self, jobject config, jobject params, jobject response) {
    return assess(env, config, params, response);
}
