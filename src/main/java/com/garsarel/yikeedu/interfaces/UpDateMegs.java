package com.garsarel.yikeedu.interfaces;

/**
 * Lets the message list adapter ask its screen to reload the messages.
 */
public interface UpDateMegs {

    void updateMegs();
}
