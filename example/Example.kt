// Arguments: DAEMON_URL WORKSPACE_ID METHOD_ID.
import com.jetbrains.app.daemon.client.DaemonClient
import com.jetbrains.app.daemon.endpoints.workspaces.client.daemonWorkspacesApi
import com.jetbrains.app.daemon.endpoints.workspaces.client.ws.daemonWorkspacesWsApi
import kotlinx.coroutines.runBlocking

fun main(args: Array<String>) = runBlocking {
    // Destructuring needs at least three arguments, or it throws an index exception; extra
    // arguments are ignored.
    val (url, workspaceId, methodId) = args
    val client = DaemonClient(url)
    val api = client.daemonWorkspacesApi()
    val wsApi = client.daemonWorkspacesWsApi()
    // Each receive takes only the first message, and then the block returns.
    wsApi.workspaces { println("Workspaces: ${receive()}") }
    wsApi.openMethods(workspaceId) { println("Open methods: ${receive()}") }
    println("Roots: ${api.listWorkspaceRoots(workspaceId)}")
    // Iterating the channel prints every step until the daemon ends the session.
    wsApi.open(workspaceId, methodId) { for (step in this) println("Open: $step") }
    api.deleteOpenMethod(methodId)
    api.deleteWorkspace(workspaceId)
    wsApi.workspaces { println("Workspaces left: ${receive()}") }
    wsApi.openMethods(null) { println("Open methods left: ${receive()}") }
    // Closes the shared HttpClient so that its engine stops and the program can exit.
    client.apiHttpClient.close()
}
