/*
 * Tests the workspace client against a stub daemon on a free local port, loaded from a JSON state
 * file. Each test either starts the stub or checks what happens before it is up. The stream tests
 * read one message per receive and expect HTTP deletes to show up on open streams.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client

import com.jetbrains.app.daemon.client.DaemonClient
import com.jetbrains.app.daemon.endpoints.runtime.client.DaemonApiException
import com.jetbrains.app.daemon.endpoints.workspaces.client.ws.daemonWorkspacesWsApi
import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import stubs.startStubDaemon

class DaemonWorkspacesTest {
    /**
     * Binding port 0 gets a free port, and the socket is then closed so the stub can bind that
     * port.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val client = DaemonClient("http://localhost:$port")
    private val api = client.daemonWorkspacesApi()
    private val wsApi = client.daemonWorkspacesWsApi()

    private fun startDaemon() = startStubDaemon("stubs/workspaces.json", port)

    @Test
    fun roots(): Unit = runBlocking {
        assertFailsWith<DaemonApiException> { api.listWorkspaceRoots("app") }
        startDaemon()
        assertEquals(listOf("/home/app"), api.listWorkspaceRoots("app")?.map { it.path })
        // docs expects an empty list while scratch expects null, so the two outcomes stay
        // distinct.
        assertEquals(emptyList(), api.listWorkspaceRoots("docs"))
        assertEquals(null, api.listWorkspaceRoots("scratch"))
        assertFailsWith<DaemonApiException> { api.listWorkspaceRoots("none") }
    }

    @Test
    fun deletesShowOnStreams(): Unit = runBlocking {
        // Starting the stub a second later checks that the stream call waits for it instead of
        // failing.
        launch {
            delay(1000)
            startDaemon()
        }
        wsApi.workspaces {
            assertEquals(3, receive().size)
            api.deleteWorkspace("scratch")
            assertEquals(listOf("app", "docs"), receive().map { it.id })
        }
        wsApi.openMethods("app") {
            assertEquals(listOf("app-ide", "app-term"), receive().map { it.id })
            api.deleteOpenMethod("app-ide")
            assertEquals(listOf("app-term"), receive().map { it.id })
        }
        // After scratch and app-ide are deleted, the unfiltered stream is expected to list the
        // open methods left across all workspaces.
        wsApi.openMethods(null) { assertEquals(listOf("app-term", "docs-ide"), receive().map { it.id }) }
        // A second delete must fail because the ids are already gone.
        assertFailsWith<DaemonApiException> { api.deleteWorkspace("scratch") }
        assertFailsWith<DaemonApiException> { api.deleteOpenMethod("app-ide") }
    }

    @Test
    fun open(): Unit = runBlocking {
        startDaemon()
        // toList keeps collecting until the daemon closes the session.
        wsApi.open("app", null) { assertEquals(listOf("opening", "opened"), toList().map { it.status }) }
        // app-term belongs to app, so opening docs with it is expected to fail.
        wsApi.open("docs", "app-term") { assertEquals(listOf("failed"), toList().map { it.status }) }
    }
}
