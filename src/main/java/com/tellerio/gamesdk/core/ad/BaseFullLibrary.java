package com.tellerio.gamesdk.core.ad;

/**
 * Base class for interstitial ad libraries
 */
public abstract class BaseFullLibrary {
}
