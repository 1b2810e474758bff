/*
 * Stand-in for com.google.ads.AdRequest of the old AdMob SDK, which no registry serves.
 */
package com.google.ads;

public class AdRequest {
}
