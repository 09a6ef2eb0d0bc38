/*
 * Stand-in for the old Google AdMob SDK's com.google.ads.AdRequest, which is not served here.
 * It carries nothing: no ad is ever requested.
 */
package com.google.ads;

public class AdRequest {
}
