// Stand-in for the VK Android SDK's result callback (VK's SDK is not available here).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
    void onResult(RESULT res);

    void onError(VKError error);
}
