/*
 * Creates the workspace query API on a DaemonClient's apiHttpClient, with awaitConnected as the
 * retry hook.
 */
@file:JvmName("DaemonWorkspacesWsApiKt")

package com.jetbrains.app.daemon.endpoints.workspaces.client.ws

import com.jetbrains.app.daemon.client.DaemonClient

fun DaemonClient.daemonWorkspacesWsApi(): DaemonWorkspacesWsApi =
  DaemonWorkspacesWsApiImpl(
    httpClient = apiHttpClient,
    onRetry = { awaitConnected() },
  )
