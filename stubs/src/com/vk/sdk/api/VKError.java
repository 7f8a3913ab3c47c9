// Stand-in for the VK Android SDK's error (VK's SDK is not available here).
package com.vk.sdk.api;

public class VKError {
    public String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
