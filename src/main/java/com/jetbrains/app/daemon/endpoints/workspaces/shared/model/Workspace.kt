/*
 * Serializable workspace, identified by id and carrying a name.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.Serializable

@Serializable
public data class Workspace(val id: String, val name: String)
