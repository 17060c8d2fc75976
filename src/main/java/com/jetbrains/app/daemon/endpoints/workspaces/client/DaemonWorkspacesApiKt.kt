/*
 * Each call builds a new workspaces API on the client's apiHttpClient. JvmName sets the Java
 * facade class name.
 */
@file:JvmName("DaemonWorkspacesApiKt")

package com.jetbrains.app.daemon.endpoints.workspaces.client

import com.jetbrains.app.daemon.client.DaemonClient

public fun DaemonClient.daemonWorkspacesApi(): DaemonWorkspacesApi {
    return DaemonWorkspacesApiImpl(
        httpClient = apiHttpClient,
    )
}
