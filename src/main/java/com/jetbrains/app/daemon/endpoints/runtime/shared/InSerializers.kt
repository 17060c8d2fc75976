package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.KSerializer

/**
 * The decoder of the messages that a stream receives.
 */
public class InSerializers<T>(public val deserializer: KSerializer<T>)
