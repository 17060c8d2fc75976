// Stand-in for the daemon, which is not here: serves the workspace endpoints from a JSON state.
package stubs

import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethod
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Root
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Workspace
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.OpenWorkspaceMessage
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.send
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class StubState(val workspaces: List<Workspace>, val openMethods: List<OpenMethod>, val roots: Map<String, List<Root>?>)

fun startStubDaemon(stateFile: String, port: Int, wait: Boolean = false) {
    val current = MutableStateFlow(Json.decodeFromString<StubState>(File(stateFile).readText()))
    embeddedServer(CIO, port) {
        install(WebSockets)
        routing {
            delete("/workspaces/{id}") {
                val id = call.pathParameters["id"]
                val old = current.getAndUpdate { s ->
                    s.copy(s.workspaces.filter { it.id != id }, s.openMethods.filter { it.workspaceId != id })
                }
                call.respond(if (old.workspaces.any { it.id == id }) HttpStatusCode.OK else HttpStatusCode.NotFound)
            }
            delete("/workspaces/open-methods/{id}") {
                val id = call.pathParameters["id"]
                val old = current.getAndUpdate { s -> s.copy(openMethods = s.openMethods.filter { it.id != id }) }
                call.respond(if (old.openMethods.any { it.id == id }) HttpStatusCode.OK else HttpStatusCode.NotFound)
            }
            get("/workspaces/{id}/roots") {
                val id = call.pathParameters["id"]
                val s = current.value
                if (s.workspaces.none { it.id == id }) call.respond(HttpStatusCode.NotFound)
                else call.respondText(Json.encodeToString(s.roots[id]))
            }
            webSocket("/workspaces") {
                current.collect { send(Json.encodeToString(it.workspaces)) }
            }
            webSocket("/workspaces/open-methods") {
                val id = call.parameters["workspaceId"]
                current.collect { s -> send(Json.encodeToString(s.openMethods.filter { it.workspaceId == (id ?: it.workspaceId) })) }
            }
            webSocket("/workspaces/{workspaceId}/open") {
                val id = call.parameters["workspaceId"]
                val methodId = call.parameters["methodId"]
                val method = current.value.openMethods.firstOrNull { it.workspaceId == id && it.id == (methodId ?: it.id) }
                for (status in if (method == null) listOf("failed") else listOf("opening", "opened")) {
                    send(Json.encodeToString(OpenWorkspaceMessage(status, "$status: $id with ${method?.name ?: methodId}")))
                }
            }
        }
    }.start(wait)
}

fun main(args: Array<String>) {
    startStubDaemon(args[0], args[1].toInt(), wait = true)
}
