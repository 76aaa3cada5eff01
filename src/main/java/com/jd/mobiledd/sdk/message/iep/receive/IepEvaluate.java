/*
 * Adds no fields or overrides, so it carries only what IepBaseMessage already holds.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

/**
 * 评价
 * 
 */
public class IepEvaluate extends IepBaseMessage{

	private static final long serialVersionUID = 1L;

	private static final String TAG = IepEvaluate.class.getSimpleName();
}
