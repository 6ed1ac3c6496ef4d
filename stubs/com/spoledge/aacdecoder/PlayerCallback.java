// Stand-in for the player callback of the AAC decoder library, which no registry here serves.
package com.spoledge.aacdecoder;

public interface PlayerCallback {

    void playerStarted();

    void playerStopped(int perf);

    void playerException(Throwable t);
}
