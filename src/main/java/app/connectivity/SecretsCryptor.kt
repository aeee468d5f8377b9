/*
 * Packs SdkCredentials into one '&'-joined string and rebuilds them from it. Encryption generates
 * a new 256-bit AES key and encrypts seven credential fields with the cryptor. It then encodes the
 * key and the seven ciphertexts with the encoder and joins the eight parts. Decryption splits the
 * string, decodes the parts and decrypts them in the same positions. Listed crypto exceptions
 * yield null, and any other exception is rethrown.
 */
package app.connectivity

import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException

class SecretsCryptor(
    private val encoder: ByteCodec,
    private val cryptor: Cryptor

) {

    /**
     * The same charset is used in both directions, so the decoded strings match the originals.
     */
    private val charset = Charset.forName("UTF-8")

    /**
     * This must be assigned before an encryption failure occurs, or reading it inside the catch
     * throws instead of reporting.
     */
    lateinit var crashReporter: CrashReporter

    fun encryptApiSecret(apiSecret: SdkCredentials): String? = try {
        // Each call uses a new key, so encrypting the same credentials twice gives different
        // output.
        val random = SecureRandom()
        val keyGen = KeyGenerator.getInstance("AES").apply {
            init(256, random)
        }
        val key = keyGen.generateKey().encoded

        // Parts 1 to 7 hold dcSecret, cohortId, clientId, brand, device, hardware and product, in
        // that order; decryptApiSecret reads them back in this order.
        val encryptedKey = cryptor.encrypt(key, apiSecret.dcSecret.toByteArray(charset))

        val encryptedDcSecret = cryptor.encrypt(key, apiSecret.cohortId.toByteArray(charset))

        val encryptedManufacturer = cryptor.encrypt(key, apiSecret.clientId.toByteArray(charset))

        val encryptedModel = cryptor.encrypt(key, apiSecret.brand.toByteArray(charset))

        val encryptedBrand = cryptor.encrypt(key, apiSecret.device.toByteArray(charset))

        val encryptedUniqueDeviceId = cryptor.encrypt(key, apiSecret.hardware.toByteArray(charset))

        val encryptedCohortId = cryptor.encrypt(key, apiSecret.product.toByteArray(charset))

        String.format(
            Locale.US,
            "%s&%s&%s&%s&%s&%s&%s&%s",
            encoder.encode(key),
            encoder.encode(encryptedKey),
            encoder.encode(encryptedDcSecret),
            encoder.encode(encryptedManufacturer),
            encoder.encode(encryptedModel),
            encoder.encode(encryptedBrand),
            encoder.encode(encryptedUniqueDeviceId),
            encoder.encode(encryptedCohortId)
        )
    } catch (error: Exception) {
        Logger.logException("SecretsCryptor", error, "Error encrypting secret")
        crashReporter.report("Error encrypting secret : $error")

        // The listed crypto failures give null, while any other exception propagates after it has
        // been logged and reported.
        when (error) {
            is NoSuchPaddingException,
            is NoSuchAlgorithmException,
            is InvalidKeyException,
            is BadPaddingException,
            is IllegalBlockSizeException -> null
            else -> throw error
        }

    }

    fun decryptApiSecret(encryptedData: String): SdkCredentials? =
        try {
            // If fewer than eight parts are present, the index access throws
            // ArrayIndexOutOfBoundsException, which is not in the null list and is therefore
            // rethrown.
            val parts = encryptedData.split("&").toTypedArray()

            // Part 0 is the encoded AES key, and every field below is decrypted with it.
            val key = encoder.decode(parts[0])

            val encryptedKey = encoder.decode(parts[1])
            val encryptedDcSecret = encoder.decode(parts[2])
            val encryptedManufacturer = encoder.decode(parts[3])
            val encryptedModel = encoder.decode(parts[4])
            val encryptedBrand = encoder.decode(parts[5])
            val encryptedUniqueDeviceId = encoder.decode(parts[6])
            val encryptedCohortId = encoder.decode(parts[7])

            val apiClientId = cryptor.decrypt(key, encryptedKey)
            val clientId = cryptor.decrypt(key, encryptedDcSecret)
            val manufacturer = cryptor.decrypt(key, encryptedManufacturer)
            val model = cryptor.decrypt(key, encryptedModel)
            val brand = cryptor.decrypt(key, encryptedBrand)
            val uniqueDeviceId = cryptor.decrypt(key, encryptedUniqueDeviceId)
            val cohortId = cryptor.decrypt(key, encryptedCohortId)

            // Fingerprint is not part of the encoded string, so it always comes back empty.
            SdkCredentials(
                clientId = String(manufacturer, charset),
                dcSecret = String(apiClientId, charset),
                cohortId = String(clientId, charset),
                brand = String(model, charset),
                product = String(cohortId, charset),
                device = String(brand, charset),
                hardware = String(uniqueDeviceId, charset),
                fingerprint = ""
            )
        } catch (exception: Exception) {

            Logger.error("SecretsCryptor", exception.toString())

            // Unlike encryption, this also maps InvalidAlgorithmParameterException to null.
            when (exception) {
                is NoSuchPaddingException,
                is NoSuchAlgorithmException,
                is InvalidKeyException,
                is BadPaddingException,
                is InvalidAlgorithmParameterException,
                is IllegalBlockSizeException -> null
                else -> throw exception
            }
        }

}
