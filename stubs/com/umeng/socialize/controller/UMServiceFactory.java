/*
 * Stand-in for the Umeng share SDK's UMServiceFactory, which no package registry serves.
 * Hands out a UMSocialService that shares through Android's own share chooser.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	private UMServiceFactory() {
	}

	/** Returns a new share service; the descriptor and request type are not used. */
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
