/*
 * Stand-in for the Umeng share SDK's RequestType, which no package registry serves.
 * Only the constant the app passes to UMServiceFactory; the stand-in ignores it.
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
