/*
 * Handles certificates for checking signed payloads and for building TLS socket factories.
 * verifySignature parses the embedded certificate for its public key, joins prefix, decoded packet
 * and suffix into one message, and passes it to verifyRsaSignature, which checks a hex-encoded
 * SHA256withRSA signature. createSslSocketFactory reads a custom certificate through
 * getUploadCertificate, parses it with parseCertificate, and builds a TLS context that trusts that
 * certificate. All members are static, and the only shared state is constants.
 */
package app.connectivity;

import android.content.Context;
import android.util.Base64;

import com.welnevo.sdk.framework.TUException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public abstract class CertificateUtils {

    /**
     * Tag passed to LogReporter when verification errors are logged.
     */
    public static final String TAG = CertificateUtils.class.getSimpleName();

    /**
     * Base64 X.509 certificate whose public key verifySignature checks against; it is parsed again
     * on every call and never cached.
     */
    private static final String SIGNATURE_CERTIFICATE_BASE64 = "MIIFiDCCBHCgAwIBAgIQDdAIBk1BHPDNyMujLrtR2DANBgkqhkiG9w0BAQsFADBq\n"
            + "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n"
            + "d3cuZGlnaWNlcnQuY29tMSkwJwYDVQQDEyBEaWdpQ2VydCBBc3N1cmVkIElEIENs\n"
            + "aWVudCBDQSBHMjAeFw0yMjA2MDkwMDAwMDBaFw0yNTA2MDkyMzU5NTlaMIGIMQsw\n"
            + "CQYDVQQGEwJDQTEZMBcGA1UECBMQQnJpdGlzaCBDb2x1bWJpYTERMA8GA1UEBxMI\n"
            + "VmljdG9yaWExIDAeBgNVBAoTF1R1dGVsYSBUZWNobm9sb2dpZXMgTHRkMQwwCgYD\n"
            + "VQQLEwNPcHMxGzAZBgNVBAMTElR1dGVsYSBTaWduaW5nMjAyMjCCASIwDQYJKoZI\n"
            + "hvcNAQEBBQADggEPADCCAQoCggEBALe9GnuB3BNMGAbc2Ue9BhDTErtCn8NRBfzy\n"
            + "jhy7Yai2oFPrrBaBTf4x1Edud4eZFWMSPn/aECW6i8oyfCtGNnvf7Tw4QhTCkFnJ\n"
            + "t5OOfTlViHJtK/KBqH/5DCY3ZUIKXP9tUXbZJp2eOl42bMRp25OGWaxm7JIKxnvX\n"
            + "DzXLEs0grbb6VkIp9+Fq4AxWJaFgSjJi7frU7pglqqovAWsefvlFCTV8TrcVD5MG\n"
            + "Xw091C8X7lSJYXtR9/dZmDKivqOvLe1sxW3sBRTxIlLHhNsi0NIv8/ndJxk3x502\n"
            + "+Uy+TVV75RMQvCuKRRIwq8DXFbFdGPZXi7GQ/gFcdERD24FY/aUCAwEAAaOCAgkw\n"
            + "ggIFMB8GA1UdIwQYMBaAFKViIFDcu1tXl60jjzXiVGypfvlOMB0GA1UdDgQWBBQN\n"
            + "qBVqVJnfO97atBihYKn1X6jTMDAMBgNVHRMBAf8EAjAAMDQGA1UdEQQtMCuBKXR1\n"
            + "dGVsYStzaWduaW5nMjAyMkB0dXRlbGF0ZWNobm9sb2dpZXMuY29tMA4GA1UdDwEB\n"
            + "/wQEAwIGwDAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwQwQwYDVR0gBDww\n"
            + "OjA4BgpghkgBhv1sBAECMCowKAYIKwYBBQUHAgEWHGh0dHBzOi8vd3d3LmRpZ2lj\n"
            + "ZXJ0LmNvbS9DUFMwgYsGA1UdHwSBgzCBgDA+oDygOoY4aHR0cDovL2NybDMuZGln\n"
            + "aWNlcnQuY29tL0RpZ2lDZXJ0QXNzdXJlZElEQ2xpZW50Q0FHMi5jcmwwPqA8oDqG\n"
            + "OGh0dHA6Ly9jcmw0LmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEFzc3VyZWRJRENsaWVu\n"
            + "dENBRzIuY3JsMH0GCCsGAQUFBwEBBHEwbzAkBggrBgEFBQcwAYYYaHR0cDovL29j\n"
            + "c3AuZGlnaWNlcnQuY29tMEcGCCsGAQUFBzAChjtodHRwOi8vY2FjZXJ0cy5kaWdp\n"
            + "Y2VydC5jb20vRGlnaUNlcnRBc3N1cmVkSURDbGllbnRDQUcyLmNydDANBgkqhkiG\n"
            + "9w0BAQsFAAOCAQEAJxX4xZg8wR5YBcPbAVY0PTbof0UskTOwIr4ccB5mPTRYVK7E\n"
            + "IB/dEvb2QqM0husAtG+r9wP33S7bkm7C9VHSlZATLeBHltwVbkn7Rua6HBTOZnyS\n"
            + "BRnBGvPgAC9+btDpfbebIbYmB+3H/yUcj0yLpCLT6ysUA5oAXmISaA2DBh6j6/b5\n"
            + "Civ3imByibTJBvTX7tzQvcPNsxO4ozd4VD0WNp1lvxZxwggnyBVJ7RAW8i2xgpA0\n"
            + "FrL5Jswk27N4hVahCNguOpRF9O+bJtO1ratuWV8rklsyw/exc1uGrWvSP6nyE83X\n"
            + "BEkRoR27jWIlfE9aoa9zYJQF2kIo3Pnd4SL5/Q==";

    /**
     * Gets the Custom Upload Certificate stored in the config store if present.
     *
     * @return Custom Upload Certificate if present and not empty, otherwise null.
     */
    public static String getUploadCertificate(Context context) {
        String certificate = ConfigStore.getString(context, null, "CustomUploadCertificate");
        // An empty stored value is treated like a missing one, so callers only ever see null or a
        // non-empty string.
        if (certificate != null && !certificate.isEmpty()) {
            return certificate;
        }
        return null;
    }

    public static X509Certificate parseCertificate(String certString) throws TUException, CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream inStream;
        // Only Base64 failures become a TUException here; bytes that decode but are not a valid
        // certificate surface as a CertificateException from generateCertificate.
        try {
            byte[] decodedCert = Base64.decode(certString, Base64.DEFAULT);
            inStream = new ByteArrayInputStream(decodedCert);
        } catch (Exception e) {
            throw new TUException("The Certificate provided failed during Base64 decode.");
        }

        return (X509Certificate) certificateFactory.generateCertificate(inStream);
    }

    public static boolean verifySignature(String suffix, String prefix, String packet, String signatureStr) throws TUException {
        PublicKey publicKey = null;
        try {
            X509Certificate cert = CertificateUtils.parseCertificate(SIGNATURE_CERTIFICATE_BASE64);
            publicKey = cert.getPublicKey();
        } catch (Exception e) {
            // A missing key is rejected by the check below.
        }
        // Null inputs, or a key that failed to load, throw; every failure after this point instead
        // yields false, so callers must handle both outcomes.
        if (prefix == null || suffix == null || publicKey == null || packet == null || signatureStr == null) {
            throw new TUException("Device has failed security check.");
        }

        // The signature covers the bytes StringCodec decodes from packet, not the packet string
        // itself.
        byte[] packetBytes = StringCodec.decode(packet);
        // Only the buffer's initial capacity: prefix "ab", 10 packet bytes and suffix "c" give 13.
        // Since length() counts chars, a multibyte UTF-8 prefix just makes the buffer grow.
        int byteSize = prefix.length() + packetBytes.length;
        byteSize += suffix.length();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(byteSize);
        boolean result;
        try {
            // The order prefix, packet, suffix must match what was signed; any other order changes
            // the message and verification fails.
            buffer.write(prefix.getBytes("UTF-8"));
            buffer.write(packetBytes);
            buffer.write(suffix.getBytes("UTF-8"));
            byte[] message = buffer.toByteArray();

            result = verifyRsaSignature(message, signatureStr, publicKey);
        } catch (Exception exc) {
            // Write and verification errors are logged at WARNING.low and reported as a plain
            // false.
            LogReporter.log(LogLevel.WARNING.low, TAG, exc.getMessage(), exc);
            result = false;
        }
        return result;
    }

    /**
     * Verifies the signature of a message given the message, its signature,
     * and the signer's public key.
     *
     * @param messageBytes the message to verify
     * @param signatureStr the signature as a hex string
     * @param publicKey    the public key of the signer
     * @return true when the given signature corresponds to the given message and public key
     */
    public static boolean verifyRsaSignature(byte[] messageBytes, String signatureStr, PublicKey publicKey) {
        int l = signatureStr.length();
        // One byte per two hex characters, so a 512-character string gives a 256-byte signature.
        byte[] signature = new byte[l / 2];
        // Decode the hex string into bytes, two characters per byte.
        for (int i = 0; i < l; i += 2) {
            // Example "0aff": i=0 gives (0<<4)+10 = 0x0a; i=2 gives (byte)(15<<4) = -16, plus 15 =
            // -1, which is 0xff.
            signature[i / 2] = (byte) ((byte) (Character.digit(signatureStr.charAt(i), 16) << 4)
                    + Character.digit(signatureStr.charAt(i + 1), 16));
        }
        boolean result = false;
        try {
            // Provider, key or format errors are logged at WARNING.high and leave result false, so
            // false does not distinguish a mismatch from a failure.
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initVerify(publicKey);
            signer.update(messageBytes);
            result = signer.verify(signature);
        } catch (Exception e) {
            LogReporter.log(LogLevel.WARNING.high, TAG, "Error verify signature.2", e);
        }
        return result;
    }

    /**
     * Expects a custom certificate to be stored, since getUploadCertificate's result goes straight
     * into parseCertificate.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) throws TUException, IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String certificate = getUploadCertificate(context);
        X509Certificate x509Certificate = CertificateUtils.parseCertificate(certificate);

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null stream and password creates an empty keystore, so the entry added next
        // is its only content.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("nat", x509Certificate);
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // With the keystore holding one entry under the alias "nat", the trust managers accept
        // server chains that lead to that certificate, not the platform's default authorities.
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and the null random source
        // falls back to the default one.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
