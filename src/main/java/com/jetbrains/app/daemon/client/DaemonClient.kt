/*
 * Builds the daemon's Ktor client with WebSockets and relative request URLs, and can poll until
 * the daemon answers.
 */
package com.jetbrains.app.daemon.client

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.get
import kotlinx.coroutines.delay

public class DaemonClient(baseUrl: String) {
    public val apiHttpClient: HttpClient = HttpClient(CIO) {
        install(WebSockets)
        defaultRequest { url(baseUrl) }
    }

    public suspend fun awaitConnected() {
        // Any response, even an error status, ends the wait; only a thrown failure, such as a
        // refused connection, retries, with no limit.
        while (runCatching { apiHttpClient.get("/") }.isFailure) delay(500)
    }
}
