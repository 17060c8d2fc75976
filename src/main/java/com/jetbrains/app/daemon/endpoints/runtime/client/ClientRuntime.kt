/*
 * Shared client plumbing turns failures into DaemonApiException, checks HTTP responses and decodes
 * their JSON bodies, and turns WebSocket streams into typed channels. The stream helper connects,
 * decodes each text frame with the given serializer and hands the caller's block a channel. The
 * session ends when the block returns, and the helper reconnects when the connection fails.
 */
package com.jetbrains.app.daemon.endpoints.runtime.client

import com.jetbrains.app.daemon.endpoints.runtime.shared.InSerializers
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.isSuccess
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.io.IOException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

public class DaemonApiException(message: String, cause: Throwable? = null) : Exception(message, cause)

/**
 * Runs block; any failure but cancellation comes out as a DaemonApiException.
 */
public suspend fun <T> handleExceptions(block: suspend () -> T): T = try {
    block()
} catch (e: Exception) {
    // An existing DaemonApiException is rethrown as it is, so nested calls never wrap it twice.
    throw if (e is CancellationException || e is DaemonApiException) e else DaemonApiException("$e", e)
}

public suspend fun HttpResponse.throwOnError() {
    if (!status.isSuccess()) {
        throw DaemonApiException("${request.method.value} ${request.url}: $status ${bodyAsText()}")
    }
}

public suspend fun <T : Any> HttpResponse.jsonBodyOrNull(serializer: KSerializer<T>): T? =
    bodyAsText().let { if (it.isBlank()) null else Json.decodeFromString(serializer.nullable, it) }

public suspend fun <T> HttpClient.clientWebSocketIn(
    path: String,
    serializers: InSerializers<T>,
    onRetry: suspend () -> Unit,
    block: suspend ReceiveChannel<T>.() -> Unit,
) {
    while (true) {
        try {
            return webSocket(path) {
                // Outside the session's scope, which ends when the daemon closes.
                coroutineScope {
                    val messages = produce {
                        for (frame in incoming) {
                            if (frame is Frame.Text) send(Json.decodeFromString(serializers.deserializer, frame.readText()))
                        }
                    }
                    messages.block()
                    // Cancelling stops the producer, which would otherwise keep waiting on
                    // incoming and hold coroutineScope open until the daemon closes.
                    messages.cancel()
                }
            }
        } catch (e: IOException) {
            // Only IOException retries, and then the whole session, block included, starts over;
            // there is no limit on attempts.
            onRetry()
        }
    }
}
