// Stand-in for Adobe AIR's com.adobe.air.ActivityResultCallback (the AIR runtime can't be had here).
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
