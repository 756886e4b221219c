/*
 * Each request gets either an HTML index linking every name in the folder or one file's bytes,
 * sent with the apk MIME type.
 */
package com.zenvevia.tst.apps.util

import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream

/** Serves the files of one folder over HTTP on the given port, from its creation until stop(). */
class HttpServer(port: Int, private val folder: File) : NanoHTTPD(port) {

    init {
        // Listening begins inside the constructor on a non-daemon thread, so a failure to bind
        // surfaces during construction.
        start(SOCKET_READ_TIMEOUT, false)
    }

    override fun serve(session: IHTTPSession): Response {
        // Only the last path segment is used, so "/a/b.apk" serves b.apk from the folder and "/"
        // gives an empty name and the index.
        val name = File(session.uri).name
        if (name.isEmpty()) {
            val links = folder.list()?.sorted()?.joinToString("<br>\n") { "<a href=\"$it\">$it</a>" } ?: ""
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "<html><body>\n$links\n</body></html>")
        }
        val file = File(folder, name)
        if (!file.isFile) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: $name")
        }
        return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive", FileInputStream(file), file.length())
    }
}
