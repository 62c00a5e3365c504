// Stand-in for SimpleFacebook's OnProfileListener (com.sromku:simple-fb is served nowhere).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public interface OnProfileListener {
    void onComplete(Profile profile);
}
