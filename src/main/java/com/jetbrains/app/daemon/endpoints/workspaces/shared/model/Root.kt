/*
 * Serializable workspace root, holding only its path.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.Serializable

@Serializable
public data class Root(val path: String)
