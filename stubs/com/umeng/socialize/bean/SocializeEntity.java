/*
 * Stand-in for the Umeng share SDK's SocializeEntity, which no package registry serves.
 * It only appears as a parameter type in UMSensor.OnSensorListener.onComplete; it holds nothing.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
