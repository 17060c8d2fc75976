/*
 * Implements the workspaces API over a Ktor HttpClient. Each method builds a request with an HTTP
 * verb and an encoded path, and runs inside handleExceptions. throwOnError checks the response
 * before any body is read.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client

import com.jetbrains.app.daemon.endpoints.runtime.client.handleExceptions
import com.jetbrains.app.daemon.endpoints.runtime.client.jsonBodyOrNull
import com.jetbrains.app.daemon.endpoints.runtime.client.throwOnError
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Root

import io.ktor.client.HttpClient
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLPathPart
import io.ktor.http.encodedPath

import kotlinx.serialization.builtins.ListSerializer

public class DaemonWorkspacesApiImpl(
    private val httpClient: HttpClient,
) : DaemonWorkspacesApi {
    override suspend fun deleteOpenMethod(id: String): Unit = handleExceptions {
        httpClient.request {
            method = HttpMethod.Delete
            url {
                // The id is encoded as a single path segment, so a slash inside it cannot add
                // segments. encodedPath then takes the whole string as already encoded.
                encodedPath = "/workspaces/open-methods/${id.encodeURLPathPart()}"
            }
        }.throwOnError()
    }

    override suspend fun deleteWorkspace(id: String): Unit = handleExceptions {
        httpClient.request {
            method = HttpMethod.Delete
            url {
                encodedPath = "/workspaces/${id.encodeURLPathPart()}"
            }
        }.throwOnError()
    }

    override suspend fun listWorkspaceRoots(id: String): List<Root>? = handleExceptions {
        val response = httpClient.request {
            method = HttpMethod.Get
            url {
                encodedPath = "/workspaces/${id.encodeURLPathPart()}/roots"
            }
        }
        // The status is checked before parsing, so an error response is never decoded as a list of
        // roots.
        response.throwOnError()
        // May return null, as the declared type allows, when jsonBodyOrNull yields no list.
        response.jsonBodyOrNull(ListSerializer(Root.serializer()))
    }
}
