package com.garsarel.yikeedu.interfaces;

/**
 * Called after a feedback was sent, to switch back to the feedback list.
 */
public interface FeedBackChangeFragment {

    void changeFragment();
}
