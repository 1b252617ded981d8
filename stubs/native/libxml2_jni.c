/*
 * Stand-in for the app's native libxml2 binding (com.xml.libxml2.LibXml2Jni): a small JNI shim over
 * the system's libxml2. It parses the HTML text it is given and evaluates an XPath on it. The build
 * compiles it to libxml2.so, which System.loadLibrary("xml2") finds on java.library.path.
 */
#include <jni.h>
#include <string.h>
#include <ctype.h>
#include <libxml/HTMLparser.h>
#include <libxml/xpath.h>

/* The nodes the XPath selects in the HTML text, or NULL; the caller frees result and document. */
static xmlXPathObjectPtr select_nodes(JNIEnv *env, jstring html, jstring xpath, htmlDocPtr *doc)
{
    xmlXPathObjectPtr result = NULL;
    const char *text = (*env)->GetStringUTFChars(env, html, NULL);
    const char *path = (*env)->GetStringUTFChars(env, xpath, NULL);
    *doc = htmlReadMemory(text, (int) strlen(text), NULL, "UTF-8",
                          HTML_PARSE_RECOVER | HTML_PARSE_NOERROR | HTML_PARSE_NOWARNING | HTML_PARSE_NONET);
    if (*doc != NULL) {
        xmlXPathContextPtr context = xmlXPathNewContext(*doc);
        if (context != NULL) {
            result = xmlXPathEvalExpression((const xmlChar *) path, context);
            xmlXPathFreeContext(context);
        }
    }
    (*env)->ReleaseStringUTFChars(env, html, text);
    (*env)->ReleaseStringUTFChars(env, xpath, path);
    return result;
}

static void release(xmlXPathObjectPtr result, htmlDocPtr doc)
{
    if (result != NULL) {
        xmlXPathFreeObject(result);
    }
    if (doc != NULL) {
        xmlFreeDoc(doc);
    }
}

/* True when the node's text, without surrounding white space, equals value. */
static int content_equals(xmlNodePtr node, const char *value)
{
    int equal = 0;
    xmlChar *content = xmlNodeGetContent(node);
    if (content != NULL) {
        const char *start = (const char *) content;
        size_t length;
        while (*start && isspace((unsigned char) *start)) {
            start++;
        }
        length = strlen(start);
        while (length > 0 && isspace((unsigned char) start[length - 1])) {
            length--;
        }
        equal = length == strlen(value) && strncmp(start, value, length) == 0;
        xmlFree(content);
    }
    return equal;
}

JNIEXPORT jboolean JNICALL
Java_com_xml_libxml2_LibXml2Jni_getIsHtmlNodeExists(JNIEnv *env, jclass cls, jstring html, jstring xpath)
{
    htmlDocPtr doc = NULL;
    xmlXPathObjectPtr result;
    jboolean found;
    if (html == NULL || xpath == NULL) {
        return JNI_FALSE;
    }
    result = select_nodes(env, html, xpath, &doc);
    found = result != NULL && !xmlXPathNodeSetIsEmpty(result->nodesetval) ? JNI_TRUE : JNI_FALSE;
    release(result, doc);
    return found;
}

JNIEXPORT jboolean JNICALL
Java_com_xml_libxml2_LibXml2Jni_getIsHtmlNodeWithValueExists(JNIEnv *env, jclass cls, jstring html, jstring xpath,
                                                             jstring value)
{
    htmlDocPtr doc = NULL;
    xmlXPathObjectPtr result;
    jboolean found = JNI_FALSE;
    if (html == NULL || xpath == NULL || value == NULL) {
        return JNI_FALSE;
    }
    result = select_nodes(env, html, xpath, &doc);
    if (result != NULL && !xmlXPathNodeSetIsEmpty(result->nodesetval)) {
        const char *expected = (*env)->GetStringUTFChars(env, value, NULL);
        int i;
        for (i = 0; i < result->nodesetval->nodeNr && !found; i++) {
            if (content_equals(result->nodesetval->nodeTab[i], expected)) {
                found = JNI_TRUE;
            }
        }
        (*env)->ReleaseStringUTFChars(env, value, expected);
    }
    release(result, doc);
    return found;
}
