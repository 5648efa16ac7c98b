package com.garsarel.yikeedu.interfaces;

import android.os.Bundle;

/**
 * From the chapter list to the course screen. Bundle keys: videoUrl, chapterID, playTime (double), videoID.
 */
public interface FragmentCallBack {

    // play the chosen chapter's video
    void callbackSetVideoUrl(Bundle bundle);

    // load the questions of the chosen chapter
    void callbackSetAskList(Bundle bundle);
}
