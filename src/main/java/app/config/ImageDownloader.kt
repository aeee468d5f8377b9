package app.config

import R4.B_2
import R4.E_2
import c5.p_2
import java.io.File
import java.io.IOException
import java.io.OutputStream

object ImageDownloader {

    @Throws(IOException::class)
    fun downloadToFile(client: B_2, url: String, imageFile: File): Boolean {
        return downloadToStream(client, url, imageFile.outputStream())
    }

    // works with any OutputStream, e.g. a FileOutputStream or a ByteArrayOutputStream
    @Throws(IOException::class)
    fun downloadToStream(client: B_2, url: String, outputStream: OutputStream): Boolean {
        // execute() blocks the calling thread. The whole body is copied into the stream before it
        // is closed.
        val response = client.a(E_2.a_2().i(url).a()).execute()

        val sink: c5.g = p_2.c(p_2.h(outputStream))
        sink.L(response.a()!!.j())
        sink.close()

        response.a()!!.close()

        return response.x()
    }
}
