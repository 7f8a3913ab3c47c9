package com.lormebex.sdk.bridge;

/** The type of a Facebook login bridge that PassportLoginManager can load by name. */
public interface FbLoginBridge {
}
