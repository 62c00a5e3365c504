// Stand-in for SimpleFacebook's OnPublishListener (com.sromku:simple-fb is served nowhere): gets
// the id of the new post.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {
    public void onComplete(String response) {
    }
}
