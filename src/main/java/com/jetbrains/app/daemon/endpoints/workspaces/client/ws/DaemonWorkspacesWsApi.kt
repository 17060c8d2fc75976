/*
 * Declares three workspace queries; each one delivers its results by running the caller's
 * suspending block with a ReceiveChannel of typed values as the receiver.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client.ws

import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.OpenMethod
import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Workspace
import com.jetbrains.app.daemon.endpoints.workspaces.shared.ws.OpenWorkspaceMessage
import kotlinx.coroutines.channels.ReceiveChannel

interface DaemonWorkspacesWsApi {
  /**
   * Each value received on the channel is a whole list of workspaces, not a single workspace.
   */
  suspend fun workspaces(
    block: suspend ReceiveChannel<List<Workspace>>.() -> Unit,
  )

  /**
   * @param workspaceId –  (optional) The workspace
   */
  suspend fun openMethods(
    workspaceId: String?,
    block: suspend ReceiveChannel<List<OpenMethod>>.() -> Unit,
  )

  /**
   * @param workspaceId –  The workspace
   * @param methodId –  (optional) The open method id
   */
  suspend fun open(
    workspaceId: String,
    methodId: String?,
    block: suspend ReceiveChannel<OpenWorkspaceMessage>.() -> Unit,
  )
}
