package com.tellerio.gamesdk.core.ad;

/**
 * Base class for reward ad libraries
 */
public abstract class BaseRewardLibrary {
}
