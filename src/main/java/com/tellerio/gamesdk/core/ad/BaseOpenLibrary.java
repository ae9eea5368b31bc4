package com.tellerio.gamesdk.core.ad;

/**
 * Base class for open ad libraries
 */
public abstract class BaseOpenLibrary {
}
