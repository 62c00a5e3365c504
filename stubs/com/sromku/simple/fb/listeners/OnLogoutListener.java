// Stand-in for SimpleFacebook's OnLogoutListener (com.sromku:simple-fb is served nowhere).
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();
}
