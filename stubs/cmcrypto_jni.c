/*
 * Stand-in for the native cmcrypto_jni library (libcmcrypto_jni.so), which is not available.
 * A small working replacement on OpenSSL (libcrypto), holding only the natives that cmcrypto.java
 * calls; the others in cmcrypto_jni.java are left out. Each does the real work:
 *   CreateCertKeyPair  a new RSA-2048 key and a self-signed X.509 certificate (CN, O, serial from
 *                      the caller's hex string), both PEM, handed back through CmCertKeyPair.set
 *   Init / Destroy     hold / drop the own certificate and private key (PEM); Init fails while
 *                      one is held, as cmcrypto expects (it calls Destroy and tries again)
 *   EncryptSessionKey  RSA-OAEP under the public key of the certificate given
 *   DecryptSessionKey  RSA-OAEP with the private key given to Init
 *   CryptoDataEx       AES-GCM (128/192/256 by the key length): IV(12) | cipher text | tag(16);
 *                      isTcpSvc does not change the format
 *   SHA1Algorithm      SHA-1 digest
 * The int natives return 0 or -1, the byte[] natives null on failure.
 * Built by `mvn test` (exec-maven-plugin in pom.xml) into target/libcmcrypto_jni.so.
 */
#include <jni.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

static EVP_PKEY *own_key;
static X509 *own_cert;

static jbyteArray to_java(JNIEnv *env, const unsigned char *p, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a != NULL)
        (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
    return a;
}

/* A copy of a Java byte[] with a trailing 0 (so it can also be read as a string); NULL for null. */
static unsigned char *from_java(JNIEnv *env, jbyteArray a, int *n)
{
    unsigned char *p;
    if (a == NULL)
        return NULL;
    *n = (*env)->GetArrayLength(env, a);
    p = OPENSSL_malloc(*n + 1);
    if (p == NULL)
        return NULL;
    (*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *)p);
    p[*n] = 0;
    return p;
}

static jbyteArray bio_to_java(JNIEnv *env, BIO *b)
{
    char *p;
    long n = BIO_get_mem_data(b, &p);
    return to_java(env, (unsigned char *)p, (int)n);
}

JNIEXPORT jint JNICALL Java_cmcrypto_1jni_JniInitialize(JNIEnv *env, jclass c)
{
    return OPENSSL_init_crypto(0, NULL) == 1 ? 0 : -1;
}

JNIEXPORT void JNICALL Java_cmcrypto_1jni_Destroy(JNIEnv *env, jclass c)
{
    EVP_PKEY_free(own_key);
    X509_free(own_cert);
    own_key = NULL;
    own_cert = NULL;
}

JNIEXPORT void JNICALL Java_cmcrypto_1jni_JniRelease(JNIEnv *env, jclass c)
{
    Java_cmcrypto_1jni_Destroy(env, c);
}

/* ca and alg are not used: no chain is checked, and only the one key type exists here. */
JNIEXPORT jint JNICALL Java_cmcrypto_1jni_Init(JNIEnv *env, jclass c, jobjectArray ca,
        jbyteArray cert, jbyteArray privatekey, jbyteArray password, jint alg)
{
    int n, kn = 0, rc = -1;
    unsigned char *cp = NULL, *kp = NULL, *pw = NULL;
    BIO *b;
    if (own_key != NULL || cert == NULL || privatekey == NULL)
        return -1;
    cp = from_java(env, cert, &n);
    if (cp != NULL && (b = BIO_new_mem_buf(cp, n)) != NULL) {
        own_cert = PEM_read_bio_X509(b, NULL, NULL, NULL);
        BIO_free(b);
    }
    kp = from_java(env, privatekey, &kn);
    pw = from_java(env, password, &n);
    if (kp != NULL && (b = BIO_new_mem_buf(kp, kn)) != NULL) {
        own_key = PEM_read_bio_PrivateKey(b, NULL, NULL, pw);
        BIO_free(b);
    }
    if (own_cert != NULL && own_key != NULL && X509_check_private_key(own_cert, own_key) == 1)
        rc = 0;
    else
        Java_cmcrypto_1jni_Destroy(env, c);
    OPENSSL_free(cp);
    OPENSSL_clear_free(kp, kn);
    OPENSSL_free(pw);
    return rc;
}

JNIEXPORT jint JNICALL Java_cmcrypto_1jni_CreateCertKeyPair(JNIEnv *env, jclass c, jobject out,
        jbyteArray issuer, jbyteArray serialNumber, jbyteArray commonName, jbyteArray organization)
{
    int n, rc = -1;
    unsigned char *serial = from_java(env, serialNumber, &n);
    unsigned char *cn = from_java(env, commonName, &n);
    unsigned char *org = from_java(env, organization, &n);
    EVP_PKEY *key = EVP_RSA_gen(2048);
    X509 *x = X509_new();
    BIGNUM *bn = NULL;
    X509_NAME *name;
    BIO *cb = BIO_new(BIO_s_mem()), *kb = BIO_new(BIO_s_mem());
    jbyteArray cert, pk;
    jmethodID set;

    if (serial == NULL || cn == NULL || org == NULL || key == NULL || x == NULL || cb == NULL || kb == NULL
            || BN_hex2bn(&bn, (char *)serial) == 0 || BN_to_ASN1_INTEGER(bn, X509_get_serialNumber(x)) == NULL)
        goto done;
    /* self-signed: the issuer argument (always null from cmcrypto) is not used */
    name = X509_get_subject_name(x);
    if (X509_set_version(x, 2) != 1 || X509_gmtime_adj(X509_getm_notBefore(x), 0) == NULL
            || X509_gmtime_adj(X509_getm_notAfter(x), 365L * 24 * 3600) == NULL
            || X509_NAME_add_entry_by_txt(name, "CN", MBSTRING_UTF8, cn, -1, -1, 0) != 1
            || X509_NAME_add_entry_by_txt(name, "O", MBSTRING_UTF8, org, -1, -1, 0) != 1
            || X509_set_issuer_name(x, name) != 1 || X509_set_pubkey(x, key) != 1
            || X509_sign(x, key, EVP_sha256()) == 0
            || PEM_write_bio_X509(cb, x) != 1 || PEM_write_bio_PrivateKey(kb, key, NULL, NULL, 0, NULL, NULL) != 1)
        goto done;
    cert = bio_to_java(env, cb);
    pk = bio_to_java(env, kb);
    set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "set", "([B[B)V");
    if (cert != NULL && pk != NULL && set != NULL) {
        (*env)->CallVoidMethod(env, out, set, cert, pk);
        if (!(*env)->ExceptionCheck(env))
            rc = 0;
    }
done:
    OPENSSL_free(serial);
    OPENSSL_free(cn);
    OPENSSL_free(org);
    BN_free(bn);
    X509_free(x);
    EVP_PKEY_free(key);
    BIO_free(cb);
    BIO_free(kb);
    return rc;
}

/* RSA-OAEP encrypt (the public key of cert) or decrypt (the key held by Init); result to out.set */
static jint rsa_crypt(JNIEnv *env, EVP_PKEY *key, int enc, jbyteArray data, jobject out)
{
    int n, rc = -1;
    size_t len = 0;
    unsigned char *in = from_java(env, data, &n), *res = NULL;
    EVP_PKEY_CTX *ctx = key != NULL ? EVP_PKEY_CTX_new(key, NULL) : NULL;
    jbyteArray a;
    jmethodID set;

    if (in == NULL || ctx == NULL || (enc ? EVP_PKEY_encrypt_init(ctx) : EVP_PKEY_decrypt_init(ctx)) != 1
            || EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_OAEP_PADDING) != 1
            || (enc ? EVP_PKEY_encrypt(ctx, NULL, &len, in, n) : EVP_PKEY_decrypt(ctx, NULL, &len, in, n)) != 1
            || (res = OPENSSL_malloc(len)) == NULL
            || (enc ? EVP_PKEY_encrypt(ctx, res, &len, in, n) : EVP_PKEY_decrypt(ctx, res, &len, in, n)) != 1)
        goto done;
    a = to_java(env, res, (int)len);
    set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "set", "([B)V");
    if (a != NULL && set != NULL) {
        (*env)->CallVoidMethod(env, out, set, a);
        if (!(*env)->ExceptionCheck(env))
            rc = 0;
    }
done:
    OPENSSL_free(in);
    OPENSSL_clear_free(res, len);
    EVP_PKEY_CTX_free(ctx);
    return rc;
}

JNIEXPORT jint JNICALL Java_cmcrypto_1jni_EncryptSessionKey(JNIEnv *env, jclass c, jbyteArray password,
        jbyteArray cert, jobject out)
{
    int n;
    jint rc;
    unsigned char *cp = from_java(env, cert, &n);
    BIO *b = cp != NULL ? BIO_new_mem_buf(cp, n) : NULL;
    X509 *x = b != NULL ? PEM_read_bio_X509(b, NULL, NULL, NULL) : NULL;
    rc = rsa_crypt(env, x != NULL ? X509_get0_pubkey(x) : NULL, 1, password, out);
    X509_free(x);
    BIO_free(b);
    OPENSSL_free(cp);
    return rc;
}

JNIEXPORT jint JNICALL Java_cmcrypto_1jni_DecryptSessionKey(JNIEnv *env, jclass c, jbyteArray password,
        jobject out)
{
    return rsa_crypt(env, own_key, 0, password, out);
}

JNIEXPORT jbyteArray JNICALL Java_cmcrypto_1jni_CryptoDataEx(JNIEnv *env, jclass c, jbyteArray data,
        jbyteArray key, jboolean isEncrypt, jboolean isTcpSvc)
{
    int n, kn = 0, len = 0, fin = 0, ok = 0;
    unsigned char *in = from_java(env, data, &n), *k = from_java(env, key, &kn), *res = NULL;
    const EVP_CIPHER *ciph = kn == 16 ? EVP_aes_128_gcm() : kn == 24 ? EVP_aes_192_gcm()
            : kn == 32 ? EVP_aes_256_gcm() : NULL;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    jbyteArray a = NULL;

    if (in == NULL || ciph == NULL || ctx == NULL || (!isEncrypt && n < 28)
            || (res = OPENSSL_malloc(n + 28)) == NULL)
        goto done;
    if (isEncrypt) {
        /* res = IV | cipher text | tag */
        ok = RAND_bytes(res, 12) == 1 && EVP_EncryptInit_ex(ctx, ciph, NULL, k, res) == 1
            && EVP_EncryptUpdate(ctx, res + 12, &len, in, n) == 1
            && EVP_EncryptFinal_ex(ctx, res + 12 + len, &fin) == 1
            && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, 16, res + 12 + len + fin) == 1;
        len += fin + 28;
    } else {
        ok = EVP_DecryptInit_ex(ctx, ciph, NULL, k, in) == 1
            && EVP_DecryptUpdate(ctx, res, &len, in + 12, n - 28) == 1
            && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, 16, in + n - 16) == 1
            && EVP_DecryptFinal_ex(ctx, res + len, &fin) == 1;
        len += fin;
    }
    if (ok)
        a = to_java(env, res, len);
done:
    OPENSSL_free(in);
    OPENSSL_clear_free(k, kn);
    OPENSSL_free(res);
    EVP_CIPHER_CTX_free(ctx);
    return a;
}

JNIEXPORT jbyteArray JNICALL Java_cmcrypto_1jni_SHA1Algorithm(JNIEnv *env, jclass c, jbyteArray data)
{
    int n;
    unsigned char *in = from_java(env, data, &n), md[20];
    jbyteArray a = NULL;
    if (in != NULL && EVP_Digest(in, n, md, NULL, EVP_sha1(), NULL) == 1)
        a = to_java(env, md, 20);
    OPENSSL_free(in);
    return a;
}
