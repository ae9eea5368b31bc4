package com.tellerio.gamesdk.core.ad;

/**
 * Base class for banner ad libraries
 */
public abstract class BaseBannerLibrary {
}
