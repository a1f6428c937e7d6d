/*
 * setPassword enforces NUMBER; TEXT lets any characters through.
 */
package com.mirivan.gamesdk.api.gridpasswordview;

/**
 * What the grid accepts: digits only, or any character.
 */
public enum PasswordType {
    NUMBER, TEXT
}
