/*
 * Implements the workspace queries over a single HttpClient by handing clientWebSocketIn a path,
 * serializers for the expected message type, the shared onRetry hook and the caller's block.
 * Optional arguments become query parameters, and every method builds its path this way before
 * delegating.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client.ws

import com.jetbrains.app.daemon.endpoints.runtime.client.clientWebSocketIn
import com.jetbrains.app.daemon.endpoints.runtime.shared.InSerializers
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethod
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Workspace
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.OpenWorkspaceMessage
import io.ktor.client.HttpClient
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.serialization.builtins.ListSerializer

internal class DaemonWorkspacesWsApiImpl(
  private val httpClient: HttpClient,
  private val onRetry: suspend () -> Unit,
) : DaemonWorkspacesWsApi {
  override suspend fun workspaces(
    block: suspend ReceiveChannel<List<Workspace>>.() -> Unit,
  ) {
    httpClient.clientWebSocketIn(
      path = "/workspaces",
      serializers = InSerializers<List<Workspace>>(
        ListSerializer(Workspace.serializer()),
      ),
      onRetry = onRetry,
      block = block,
    )

  }

  override suspend fun openMethods(
    workspaceId: String?,
    block: suspend ReceiveChannel<List<OpenMethod>>.() -> Unit,
  ) {
    httpClient.clientWebSocketIn(
      path = buildString {
        append("/workspaces/open-methods")
        // Parameters are collected first so that '?' is added only when at least one exists; with
        // workspaceId null, the path stays "/workspaces/open-methods".
        val params = ArrayList<String>()
        // The value is URL-encoded, so workspaceId "a b" gives
        // "/workspaces/open-methods?workspaceId=a%20b".
        if (workspaceId != null) params.add("workspaceId=${workspaceId.encodeURLParameter()}")
        if (params.isNotEmpty()) {
          append('?')
          append(params.joinToString("&"))
        }
      },
      serializers = InSerializers<List<OpenMethod>>(
        ListSerializer(OpenMethod.serializer()),
      ),
      onRetry = onRetry,
      block = block,
    )

  }

  override suspend fun open(
    workspaceId: String,
    methodId: String?,
    block: suspend ReceiveChannel<OpenWorkspaceMessage>.() -> Unit,
  ) {
    httpClient.clientWebSocketIn(
      path = buildString {
        append("/workspaces/${workspaceId}/open")
        val params = ArrayList<String>()
        // Without methodId the path is just "/workspaces/{workspaceId}/open"; otherwise
        // "?methodId=" and the encoded id are appended.
        if (methodId != null) params.add("methodId=${methodId.encodeURLParameter()}")
        if (params.isNotEmpty()) {
          append('?')
          append(params.joinToString("&"))
        }
      },
      serializers = InSerializers<OpenWorkspaceMessage>(
        OpenWorkspaceMessage.serializer(),
      ),
      onRetry = onRetry,
      block = block,
    )

  }
}
