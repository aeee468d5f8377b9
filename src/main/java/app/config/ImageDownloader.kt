/*
 * Runs a synchronous OkHttp GET and streams the response body into a file or any output stream. It
 * returns whether the HTTP status was successful.
 */
package app.config

import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException
import java.io.OutputStream

object ImageDownloader {

    @Throws(IOException::class)
    fun downloadToFile(client: OkHttpClient, url: String, imageFile: File): Boolean {
        // Opening the file's output stream creates or truncates it before the request is sent.
        return imageFile.outputStream().use { downloadToStream(client, url, it) }
    }

    // works with any OutputStream, e.g. a FileOutputStream or a ByteArrayOutputStream
    @Throws(IOException::class)
    fun downloadToStream(client: OkHttpClient, url: String, outputStream: OutputStream): Boolean {
        val response = client.newCall(Request.Builder().url(url).build()).execute()

        // The body is copied whatever the status, so a caller must check the returned flag before
        // trusting the written bytes.
        response.body!!.use { body ->
            outputStream.sink().buffer().use { sink -> sink.writeAll(body.source()) }
        }

        return response.isSuccessful
    }
}
