// Stand-in for Adobe AIR's ActivityResultCallback (the AIR runtime is not served here): told of
// the runtime activity's results.
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
