/*
 * Serializable open method, tied to its workspace by workspaceId.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.Serializable

@Serializable
public data class OpenMethod(val id: String, val workspaceId: String, val name: String)
