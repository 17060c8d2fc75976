package com.jetbrains.app.daemon.endpoints.workspaces.shared.ws

import kotlinx.serialization.Serializable

/**
 * One step of opening a workspace: status is "opening", "opened" or "failed".
 */
@Serializable
public data class OpenWorkspaceMessage(val status: String, val message: String)
