/*
 * Declares suspending calls that delete a workspace or an open method, and list a workspace's
 * roots, each keyed by an id.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.client

import com.jetbrains.app.daemon.endpoints.workspaces.shared.model.Root

public interface DaemonWorkspacesApi {
    public suspend fun deleteOpenMethod(id: String)

    public suspend fun deleteWorkspace(id: String)

    public suspend fun listWorkspaceRoots(id: String): List<Root>?
}
