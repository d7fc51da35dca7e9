/*
 * Touch phases; dijni.TouchEvent passes their ordinals to jniTouch.
 */
package com.solnevio.jni;

enum ePointType 
{
	ePointTypePress,
	ePointTypeCursor,
	ePointTypeMove,
	ePointTypeRelease,
	ePointTypeMax,
};
