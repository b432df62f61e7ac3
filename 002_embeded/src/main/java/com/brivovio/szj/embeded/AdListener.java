package com.brivovio.szj.embeded;

/**
 * Hears whether an AdView got an ad.
 */
public interface AdListener {

	void receiveAd(AdView adView);

	void failedReceiveAd(AdView adView);
}
